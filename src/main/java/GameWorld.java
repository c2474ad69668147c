import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static world state. Effect actors are bucketed by 32-pixel column and monsters by 128-pixel
 * block; only row 1 of blockBuckets is ever filled.
 */
public final class GameWorld implements DelayTable
{
    public static int columnCount;
    public static int mapColumns;
    public static int mapRows;
    public static int spawnTileX;
    public static int spawnTileY;
    public static Vector[][] blockBuckets;
    public static Vector[] columnBuckets;
    public static int cameraHeight;
    public static int scrollX;
    public static int scrollY;
    public static int blockCount;
    public static int worldWidth;
    public static int cameraWidth;
    public static Animation[] heroFrames;
    public static int tileWidth;
    public static int horizonY;
    public static int screenHeight;
    public static int paletteIndex;
    public static Image backgroundImage;
    public static int screenWidth;
    public static int cameraX;
    public static int cameraY;
    public static int halfCameraWidth;
    public static int thirdScreenWidth;
    public static Animation[] monsterFrames;
    public static Animation[] effectFrames;
    public static Random random;
    public static Vector pendingMoves;
    public static int viewTileLimit;
    public static Class resourceClass;
    public static byte levelCount;
    public static String lastLoadName;
    public static final int[] bgColors;
    public static int skyLimit;
    
    static {
        GameWorld.paletteIndex = -1;
        GameWorld.backgroundImage = null;
        bgColors = new int[] { 15711081, 9493990 };
        GameWorld.random = new Random();
    }
    
    // Registers the actor in every 32-pixel column it overlaps
    private static void addEffect(final Actor actor) {
        int n = actor.posX >> 5;
        // getSpriteType serves as the width: posX 100 with width 40 covers columns 3 and 4. Only
        // the upper end is clamped; loadLevel raises negative x to 0 first.
        int n2 = actor.posX + actor.getSpriteType() >> 5;
        if (n >= GameWorld.columnCount) {
            n = GameWorld.columnCount - 1;
        }
        if (n2 >= GameWorld.columnCount) {
            n2 = GameWorld.columnCount - 1;
        }
        for (int i = n; i <= n2; ++i) {
            GameWorld.columnBuckets[i].addElement(actor);
        }
    }
    
    // Registers the monster in every 128-pixel block it overlaps
    private static void addUnit(final Monster monster) {
        // posX 200 with size 60 spans blocks 1 and 2. update removes a monster only from
        // lastAction and lastMove, so it must never span more than two blocks.
        int n = monster.posX >> 7;
        int n2 = monster.posX + monster.getSize(true) >> 7;
        if (n >= GameWorld.blockCount) {
            n = GameWorld.blockCount - 1;
        }
        if (n2 >= GameWorld.blockCount) {
            n2 = GameWorld.blockCount - 1;
        }
        if (n < 0) {
            n = 0;
        }
        monster.lastAction = (byte)n;
        if (n != n2) {
            // lastMove is set only for a two-block span; update resets it to -1 before calling
            // here again.
            monster.lastMove = (byte)n2;
        }
        for (int i = n; i <= n2; ++i) {
            GameWorld.blockBuckets[1][i].addElement(monster);
        }
    }
    
    public static void reset(final boolean b) {
        if (b) {
            // True also drops the background image, so the next level's image can load without two
            // in memory.
            GameWorld.backgroundImage = null;
        }
        GameWorld.spawnTileY = 0;
        GameWorld.spawnTileX = 0;
        GameWorld.thirdScreenWidth = 0;
        GameWorld.scrollY = 0;
        GameWorld.cameraX = 0;
        GameWorld.cameraY = 0;
        GameWorld.scrollX = 0;
        GameWorld.cameraHeight = 0;
        GameWorld.cameraWidth = 0;
        GameWorld.columnCount = (GameWorld.blockCount = (GameWorld.mapRows = (GameWorld.mapColumns = 0)));
        GameWorld.blockBuckets = null;
        GameWorld.columnBuckets = null;
        GameWorld.horizonY = (GameWorld.screenHeight = (GameWorld.screenWidth = 0));
        GameWorld.pendingMoves = null;
        GameWorld.levelCount = 0;
        System.gc();
    }
    
    private static boolean allocateBuckets() {
        // Rounds up to whole blocks: 100 map columns are 1600 px, giving 13 blocks. The +63 gives
        // 51 columns, one more than 1600/32.
        GameWorld.blockCount = (short)((GameWorld.mapColumns << 4) + 127 >> 7);
        GameWorld.blockBuckets = new Vector[2][GameWorld.blockCount];
        for (int i = 0; i < GameWorld.blockCount; ++i) {
            GameWorld.blockBuckets[1][i] = new Vector(0);
        }
        GameWorld.columnCount = (short)((GameWorld.mapColumns << 4) + 63 >> 5);
        GameWorld.columnBuckets = new Vector[GameWorld.columnCount];
        for (int j = 0; j < GameWorld.columnCount; ++j) {
            GameWorld.columnBuckets[j] = new Vector(0);
        }
        GameWorld.pendingMoves = new Vector(4, 4);
        // Always true here, because new never returns null.
        return GameWorld.blockBuckets != null;
    }
    
    public static void render(final Graphics graphics, final byte b) {
        graphics.setClip(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);
        if (GameWorld.backgroundImage != null) {
            int n3;
            // On levels whose delay is 30, 50, 60 or 70 the background tiles move with the camera;
            // elsewhere they move at 1/8 speed for parallax. With scrollX 160, -(645) >> 5 is -21.
            if (DelayTable.frameDelays[GameLogic.levelIndex] != 30 && DelayTable.frameDelays[GameLogic.levelIndex] != 50 && DelayTable.frameDelays[GameLogic.levelIndex] != 60 && DelayTable.frameDelays[GameLogic.levelIndex] != 70) {
                n3 = (-(GameWorld.scrollX * 4 + 5) >> 5) % GameWorld.tileWidth;
            }
            else {
                // Java's % keeps the sign of the dividend, so the first tile starts at or left of
                // x 0 and the tiles cover the screen.
                n3 = -GameWorld.scrollX % GameWorld.tileWidth;
            }
            int viewTileLimit;
            // The ground band rises as the camera goes down, capped at viewTileLimit. cameraY 40
            // gives 10, so the band starts 22 px above the bottom; the cap of 32 allows at most 66
            // px.
            if ((viewTileLimit = GameLogic.heroY >> 2) > GameWorld.viewTileLimit) {
                viewTileLimit = GameWorld.viewTileLimit;
            }
            final int n4 = GameWorld.screenHeight - (viewTileLimit << 1) - 2;
            for (int i = n3; i < GameWorld.screenWidth; i += GameWorld.tileWidth) {
                graphics.drawImage(GameWorld.backgroundImage, i, 0, 0);
            }
            if (n4 < GameWorld.screenHeight) {
                // -1 is the reset value; any other index must be 0 or 1, the only entries in
                // bgColors.
                if (GameWorld.paletteIndex == -1) {
                    graphics.setColor(GameWorld.bgColors[0]);
                }
                else {
                    graphics.setColor(GameWorld.bgColors[GameWorld.paletteIndex]);
                }
                graphics.fillRect(0, n4, GameWorld.screenWidth, GameWorld.screenHeight - n4);
            }
        }
        else {
            graphics.setColor(4571616);
            if (GameWorld.skyLimit >= GameWorld.screenWidth) {
                graphics.fillRect(0, GameWorld.horizonY - 2, GameWorld.screenWidth, GameWorld.screenHeight);
            }
            else {
                graphics.fillRect(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);
            }
        }
        final int scrollY = GameWorld.scrollY;
        final int n5 = GameWorld.scrollX;
        final int n6 = n5 + GameWorld.cameraWidth;
        int n7;
        if ((n7 = n5 >> 5) < 0) {
            n7 = 0;
        }
        if (n7 >= GameWorld.columnCount) {
            n7 = GameWorld.columnCount - 1;
        }
        int n8;
        if ((n8 = n6 >> 5) >= GameWorld.columnCount) {
            n8 = GameWorld.columnCount - 1;
        }
        for (int j = n7; j <= n8; ++j) {
            final Vector vector = GameWorld.columnBuckets[j];
            for (int size = vector.size(), k = 0; k < size; ++k) {
                ((Actor)vector.elementAt(k)).render(graphics, n5, scrollY, b);
            }
        }
        // Blocks start a third of a screen left of the view, so monsters whose origin is off
        // screen but whose body reaches into it still draw.
        final int n10 = (n5 - GameWorld.thirdScreenWidth >> 7 < 0) ? 0 : (n5 - GameWorld.thirdScreenWidth >> 7);
        int blockCount;
        if ((blockCount = n6 >> 7) >= GameWorld.blockCount) {
            blockCount = GameWorld.blockCount - 1;
        }
        final int n11 = blockCount;
        for (int l = n10; l <= n11; ++l) {
            final Vector vector2 = GameWorld.blockBuckets[1][l];
            for (int n12 = vector2.size() - 1; n12 >= 0; --n12) {
                final Monster monster = (Monster)vector2.elementAt(n12);
                // A monster in two blocks is met twice; wasHit stops the second draw unless b is
                // 127. The flag has to be cleared before the next frame, or the monster stays
                // hidden. Phase 2 monsters skip the visibility test.
                if ((!monster.wasHit || b == 127) && (monster.phase == 2 || monster.getRightEdge() + (monster.getSize(true) << 1) >= n5 && monster.getLeftEdge() <= n6)) {
                    monster.render(graphics, n5, scrollY, b);
                    monster.wasHit = true;
                }
            }
        }
        GameLogic.render(graphics, n5, scrollY, b);
    }
    
    public static int randomUpTo(final int n) {
        // Gives 1..n for positive n: nextInt() % n lies in -(n-1)..n-1, its absolute value in
        // 0..n-1. n of 0 throws ArithmeticException.
        return Math.abs(GameWorld.random.nextInt() % n) + 1;
    }
    
    public static void scrollToHero() {
        final int actorSize = GameLogic.getActorSize(true);
        final int n = GameWorld.heroFrames[1].savedHeight;
        // A reset marker other than -1 overrides the spawn tile; both markers are used up here.
        if (GameLogic.respawnX != -1 || GameLogic.respawnY != -1) {
            GameLogic.heroX = GameLogic.respawnX;
            GameLogic.heroY = GameLogic.respawnY;
        }
        else {
            GameLogic.heroX = (short)(GameWorld.spawnTileX << 4);
            // The +8 moves the hero to the middle of the 16-pixel spawn tile.
            GameLogic.heroY = (short)(GameWorld.spawnTileY * 16 + 8);
        }
        GameLogic.respawnY = -1;
        GameLogic.respawnX = -1;
        // Centres the hero: with cameraWidth 128 and actor width 16 the view starts 56 px left of
        // the hero.
        clampCamera((short)(GameLogic.heroX - (short)(GameWorld.cameraWidth - actorSize >> 1)), (short)(GameLogic.heroY - (short)(GameWorld.cameraHeight - n >> 1)));
    }
    
    /**
     * b names the .wds file and the palette; b2 is the level inside it and must be below 11 to
     * index frameDelays. Any Exception gives false.
     */
    public static boolean loadLevel(final byte b, final byte b2) {
        try {
            // Old frames and background are dropped and collected before new ones load, so both
            // sets are never held at once.
            GameWorld.monsterFrames = null;
            System.gc();
            GameWorld.backgroundImage = null;
            System.gc();
            GameWorld.paletteIndex = b;
            GameWorld.backgroundImage = GameLoop.loadImage(new StringBuffer().append("/").append(DelayTable.frameDelays[b2]).toString());
            if (GameWorld.backgroundImage != null) {
                GameWorld.tileWidth = GameWorld.backgroundImage.getWidth();
                MenuScreen.setProgress(5);
            }
            GameWorld.viewTileLimit = GameCanvas.screenHeight >> 2;
            MenuScreen.setProgress(5);
            // Hero sprites load once and are kept across levels.
            if (GameWorld.heroFrames == null) {
                loadSprites(2, "hero");
            }
            GameLogic.energy = 100;
            GameLogic.timer = 0;
            GameLogic.recovering = false;
            final InputStream resourceAsStream = GameWorld.resourceClass.getResourceAsStream(new StringBuffer().append("/").append(b).append(".wds").toString());
            if (resourceAsStream == null) {
                return false;
            }
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // The header starts with five bytes: header size, level count and three unused bytes.
            final byte headerSize = (byte)dataInputStream.read();
            GameWorld.levelCount = (byte)dataInputStream.read();
            dataInputStream.read();
            dataInputStream.read();
            dataInputStream.read();
            MenuScreen.setProgress(5);
            if (b2 >= GameWorld.levelCount) {
                dataInputStream.close();
                return false;
            }
            MenuScreen.setProgress(5);
            // Seek to this level's entry in the offset table, then to the level data it points at
            final int n = headerSize + (b2 << 2) - 5;
            dataInputStream.skipBytes(n);
            int position = 5 + n;
            final int int1 = dataInputStream.readInt();
            position += 4;
            dataInputStream.skipBytes(int1 - position);
            // b3 is the number of sections present; tileSet names the effect sprite file, loaded
            // with id b2 + 100 into effectFrames.
            final byte b3 = (byte)dataInputStream.read();
            final byte tileSet = (byte)dataInputStream.read();
            MenuScreen.setProgress(5);
            loadSprites(b2 + 100, new StringBuffer().append("").append(tileSet).toString());
            MenuScreen.setProgress(5);
            if (b3 <= 0) {
                dataInputStream.close();
                return false;
            }
            GameWorld.spawnTileX = dataInputStream.readShort();
            GameWorld.spawnTileY = dataInputStream.readShort();
            GameWorld.mapColumns = dataInputStream.readShort();
            GameWorld.mapRows = dataInputStream.readShort();
            // Map size is in 16-pixel tiles. The tile bytes are read only to advance the stream.
            if (GameWorld.mapColumns > 0 && GameWorld.mapRows > 0) {
                GameWorld.worldWidth = GameWorld.mapColumns * 16;
                for (int i = 0; i < GameWorld.mapColumns; ++i) {
                    for (int j = 0; j < GameWorld.mapRows; ++j) {
                        dataInputStream.readByte();
                    }
                }
                MenuScreen.setProgress(5);
                if (!allocateBuckets()) {
                    dataInputStream.close();
                    return false;
                }
                // Section 2: effect actors of x, y and sprite id each; negative x is raised to 0.
                if (b3 > 1) {
                    for (short n2 = dataInputStream.readShort(), k = 0; k < n2; ++k) {
                        short short1 = dataInputStream.readShort();
                        final short short2 = dataInputStream.readShort();
                        final byte n3 = dataInputStream.readByte();
                        if (short1 < 0) {
                            short1 = 0;
                        }
                        final Actor actor;
                        (actor = new Actor()).posX = short1;
                        actor.posY = short2;
                        actor.loadSprite(n3);
                        actor.sprite.looping = true;
                        addEffect(actor);
                    }
                    GameWorld.effectFrames = null;
                    System.gc();
                }
                MenuScreen.setProgress(5);
                // Section 3 records of five bytes are read and dropped.
                if (b3 > 2) {
                    final short short3 = dataInputStream.readShort();
                    for (int l = 0; l < short3; ++l) {
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readByte();
                    }
                }
                MenuScreen.setProgress(5);
                // Section 4: monsters. Each distinct type's sprites load once, and every monster
                // of that type shares the same offset into monsterFrames.
                if (b3 > 3) {
                    final short length = dataInputStream.readShort();
                    final int[] array = new int[length];
                    final int[] array2 = new int[length];
                    for (int n2 = 0; n2 < length; ++n2) {
                        final short short1 = dataInputStream.readShort();
                        final short short2 = dataInputStream.readShort();
                        final byte n5 = dataInputStream.readByte();
                        int n6 = 0;
                        array[n2] = n5;
                        int n3 = 0;
                        // Reuse the sprite offset of a monster type that is already loaded
                        for (int l = 0; l < n2; ++l) {
                            if (array[l] == n5) {
                                n6 = array2[l];
                                n3 = 1;
                            }
                        }
                        if (n3 == 0) {
                            // With an empty name the type id picks the file. The result is -1 when
                            // the image is missing, and that value goes to init as is.
                            n6 = loadSprites(n5, "");
                        }
                        array2[n2] = n6;
                        final Monster monster;
                        // Monsters whose init returns false are never bucketed.
                        if ((monster = new Monster()).init(n5, short1, short2, n6)) {
                            addUnit(monster);
                        }
                    }
                }
                MenuScreen.setProgress(5);
                dataInputStream.close();
                System.gc();
                MenuScreen.setProgress(5);
                System.gc();
                return true;
            }
            // A map with zero or negative size fails the load.
            dataInputStream.close();
            return false;
        }
        catch (final Exception ex) {
            return false;
        }
    }
    
    /**
     * x is clamped to 0, but y has no lower bound. cameraX/cameraY keep the requested target even
     * when scrolling is clamped.
     */
    private static void clampCamera(int scrollX, final int n) {
        if (scrollX < 0) {
            scrollX = 0;
        }
        GameWorld.cameraX = scrollX;
        GameWorld.cameraY = n;
        final short n2;
        if ((n2 = (short)(scrollX + GameWorld.cameraWidth >> 4)) >= GameWorld.mapColumns) {
            // With 100 map columns and cameraWidth 128, any x of 1472 or more stops at 1600 - 128
            // = 1472.
            GameWorld.scrollX = (short)((GameWorld.mapColumns << 4) - GameWorld.cameraWidth);
        }
        else {
            GameWorld.scrollX = scrollX;
        }
        final short n3;
        if ((n3 = (short)(n + GameWorld.cameraHeight >> 4)) >= GameWorld.mapRows) {
            GameWorld.scrollY = (short)((GameWorld.mapRows << 4) - GameWorld.cameraHeight);
        }
        else {
            GameWorld.scrollY = n;
        }
    }
    
    /**
     * The camera always matches the screen. Width 176 gives a third of 58 and a half of 88.
     */
    public static void setScreenSize(final int n, final int screenHeight) {
        GameWorld.screenWidth = n;
        GameWorld.screenHeight = screenHeight;
        GameWorld.cameraWidth = n;
        GameWorld.cameraHeight = screenHeight;
        GameWorld.thirdScreenWidth = n / 3;
        GameWorld.halfCameraWidth = GameWorld.cameraWidth >> 1;
    }
    
    /**
     * Searches blocks within half a camera width of the span n..n+n2. Only monsters with flag 0x20
     * count. Facing 1 takes the nearest monster to the right, facing 0 the one to the left
     * with the largest posX.
     */
    public static int findTarget(final int n, final int n2, final boolean b, final boolean b2) {
        final int n3 = n + n2;
        int n4 = n - GameWorld.halfCameraWidth >> 7;
        int n5 = n3 + GameWorld.halfCameraWidth >> 7;
        if (n4 < 0) {
            n4 = 0;
        }
        if (n5 < 0) {
            n5 = 0;
        }
        if (n4 >= GameWorld.blockCount) {
            n4 = GameWorld.blockCount - 1;
        }
        if (n5 >= GameWorld.blockCount) {
            n5 = GameWorld.blockCount - 1;
        }
        int max = 0;
        Monster monster = null;
        int value = Integer.MAX_VALUE;
        Monster monster2 = null;
        int value2 = Integer.MAX_VALUE;
        for (int j = n4; j <= n5; ++j) {
            final Vector vector = GameWorld.blockBuckets[1][j];
            for (int k = vector.size() - 1; k >= 0; --k) {
                final Monster monster4 = (Monster)vector.elementAt(k);
                if ((monster4.flags & 0x20) != 0x0) {
                    if (GameLogic.heroX - monster4.posX < 0) {
                        if (GameLogic.getRightEdge() >= monster4.getLeftEdge() && GameLogic.facing == 1) {
                            // Any candidate on the right sets the result to 1 even when b2 is
                            // false.
                            max = 1;
                            if (monster4.kind != 8 && monster4.kind != 11 && value2 > monster4.posX) {
                                value2 = monster4.posX;
                                monster2 = monster4;
                            }
                            if (value > monster4.posX) {
                                value = monster4.posX;
                                monster = monster4;
                            }
                        }
                    }
                    else if (GameLogic.getLeftEdge() - 5 <= monster4.getRightEdge() && GameLogic.facing == 0) {
                        // The MAX_VALUE start is flipped to MIN_VALUE so the greater-than test
                        // picks the largest posX.
                        if (value == Integer.MAX_VALUE) {
                            value = Integer.MIN_VALUE;
                        }
                        if (value2 == Integer.MAX_VALUE) {
                            value2 = Integer.MIN_VALUE;
                        }
                        if (monster4.kind != 8 && monster4.kind != 11 && value2 < monster4.posX) {
                            value2 = monster4.posX;
                            monster2 = monster4;
                        }
                        if (value < monster4.posX) {
                            monster = monster4;
                            value = monster4.posX;
                        }
                    }
                }
            }
        }
        // With b2 the hit result replaces the count; a 0 from the first target falls back to the
        // second, which is never of kind 8 or 11.
        if (monster != null && b2 && (max = GameLogic.applyHit(monster)) == 0 && monster2 != null) {
            max = GameLogic.applyHit(monster2);
        }
        return max;
    }
    
    public static void update(final byte b) {
        if (GameLogic.scrollDelta > 0) {
            // Moving right keeps the hero a third of the screen from the left edge; moving left, a
            // third from the right.
            GameWorld.cameraX = GameLogic.heroX - GameWorld.thirdScreenWidth + (GameLogic.getActorSize(true) >> 1);
        }
        if (GameLogic.scrollDelta < 0) {
            GameWorld.cameraX = GameLogic.heroX - (GameWorld.cameraWidth - GameWorld.thirdScreenWidth) + (GameLogic.getActorSize(true) >> 1);
        }
        int n;
        // Horizontal scroll eases at most 14 px per call, so a target 100 px away takes about 8
        // frames. Vertical scroll jumps straight there.
        if ((n = GameWorld.cameraX - GameWorld.scrollX) > 14) {
            n = 14;
        }
        if (n < -14) {
            n = -14;
        }
        final int n2 = GameWorld.cameraY - GameWorld.scrollY;
        clampCamera(GameWorld.scrollX + n, GameWorld.scrollY + n2);
        final int scrollX;
        final int n3 = (scrollX = GameWorld.scrollX) + GameWorld.cameraWidth;
        int n4 = scrollX - GameWorld.thirdScreenWidth >> 7;
        int n5 = n3 >> 7;
        if (n4 < 0) {
            n4 = 0;
        }
        if (n4 >= GameWorld.blockCount) {
            n4 = GameWorld.blockCount - 1;
        }
        if (n5 >= GameWorld.blockCount) {
            n5 = GameWorld.blockCount - 1;
        }
        for (int i = n4; i <= n5; ++i) {
            final Vector vector = GameWorld.blockBuckets[1][i];
            for (int k = vector.size() - 1; k >= 0; --k) {
                final Monster monster = (Monster)vector.elementAt(k);
                // Only monsters within one camera width of the hero update.
                if (Math.abs(GameLogic.heroX - monster.posX) <= GameWorld.cameraWidth) {
                    monster.update(b);
                    // A non-zero prevX marks a move; it is cleared and the monster queued.
                    // Re-bucketing waits until the scan is done so no Vector changes while it is
                    // being walked.
                    if (monster.prevX != 0) {
                        monster.prevX = 0;
                        GameWorld.pendingMoves.addElement(monster);
                    }
                }
            }
        }
        // Move monsters that changed position into their new blocks
        for (int size2 = GameWorld.pendingMoves.size() - 1; size2 >= 0; --size2) {
            final Monster monster2 = (Monster)GameWorld.pendingMoves.elementAt(size2);
            // Removal uses the blocks recorded by the last addUnit, before addUnit records new
            // ones.
            GameWorld.blockBuckets[1][monster2.lastAction].removeElement(monster2);
            if (monster2.lastMove != -1) {
                GameWorld.blockBuckets[1][monster2.lastMove].removeElement(monster2);
            }
            monster2.lastMove = -1;
            addUnit(monster2);
        }
        GameWorld.pendingMoves.removeAllElements();
        int n10 = scrollX >> 5;
        int n11 = n3 >> 5;
        if (n10 >= GameWorld.columnCount) {
            n10 = GameWorld.columnCount - 1;
        }
        if (n11 >= GameWorld.columnCount) {
            n11 = GameWorld.columnCount - 1;
        }
        for (int j = n10; j <= n11; ++j) {
            final Vector vector2 = GameWorld.columnBuckets[j];
            for (int n12 = vector2.size() - 1; n12 >= 0; --n12) {
                ((Actor)vector2.elementAt(n12)).setPose(b);
            }
        }
    }
    
    /**
     * Returns the index where this file's animations start in monsterFrames: 0 for the first
     * monster file, the hero and effects, -1 when the image is missing. Id 2 is the hero; below
     * 100 or exactly 200 are monsters; anything else is effects.
     */
    private static int loadSprites(final int n, final String lastLoadName) {
        int length = 0;
        DataInputStream resourceAsStream = null;
        Image image = null;
        String lastLoadName2 = "";
        try {
            if (lastLoadName != "" && lastLoadName != GameWorld.lastLoadName) {
                GameWorld.lastLoadName = lastLoadName;
                lastLoadName2 = lastLoadName;
            }
            else if (n == 1) {
                lastLoadName2 = "zombie";
            }
            else if (n == 9) {
                lastLoadName2 = "monk";
            }
            else if (n == 13) {
                lastLoadName2 = "helldog";
            }
            else if (n == 8) {
                lastLoadName2 = "zombie_polz";
            }
            else if (n == 11) {
                lastLoadName2 = "zombi_hand";
            }
            else if (n == 14) {
                lastLoadName2 = "kotel_ani";
            }
            final String path = new StringBuffer().append("/").append(lastLoadName2).toString();
            image = GameLoop.loadImage(path);
            if (image == null) {
                return -1;
            }
            // The layout file shares the image path with .bin appended.
            resourceAsStream = new DataInputStream(GameWorld.resourceClass.getResourceAsStream(new StringBuffer().append(path).append(".bin").toString()));
            // Layout: a part count, each part two shorts and two unsigned bytes, then an animation
            // count with each animation reading its own data.
            final SpritePart[] array = new SpritePart[resourceAsStream.readShort()];
            for (int i = 0; i < array.length; ++i) {
                final short n2 = resourceAsStream.readShort();
                final short n3 = resourceAsStream.readShort();
                final int unsignedByte1 = resourceAsStream.readUnsignedByte();
                final int unsignedByte = resourceAsStream.readUnsignedByte();
                array[i] = new SpritePart(n2, n3, unsignedByte1, unsignedByte, image);
            }
            final Animation[] array2 = new Animation[resourceAsStream.readShort()];
            for (int j = 0; j < array2.length; ++j) {
                array2[j] = new Animation(array);
                array2[j].load(resourceAsStream);
            }
            if (n == 2) {
                GameWorld.heroFrames = array2;
            }
            else if (n < 100 || n == 200) {
                if (GameWorld.monsterFrames == null) {
                    GameWorld.monsterFrames = array2;
                }
                else {
                    // Append to the shared monster frames; the returned offset points at the new part
                    length = GameWorld.monsterFrames.length;
                    // With 12 frames loaded and 5 new ones the array grows to 17 and 12 is
                    // returned.
                    final Animation[] monsterFrames = new Animation[array2.length + GameWorld.monsterFrames.length];
                    System.arraycopy(GameWorld.monsterFrames, 0, monsterFrames, 0, GameWorld.monsterFrames.length);
                    System.arraycopy(array2, 0, monsterFrames, GameWorld.monsterFrames.length, array2.length);
                    GameWorld.monsterFrames = monsterFrames;
                }
            }
            else {
                GameWorld.effectFrames = array2;
            }
            resourceAsStream.close();
        }
        catch (final Exception ex) {}
        System.gc();
        return length;
    }
}
