/*
 * Holds the level world as static state. loadLevel reads a numbered .wds file and sprite
 * resources, then files actors in 32-pixel column buckets and monsters in 128-pixel block buckets.
 * Each frame, update moves the camera toward a target set from the hero, updates monsters near the
 * hero, re-files those that moved, and poses the actors in view. render draws the background, the
 * visible actors and monsters, then hands over to GameLogic.render. The buckets exist only after a
 * successful loadLevel and are dropped by reset, and setScreenSize supplies the camera size that
 * scrollToHero, update and render rely on.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements DelayTable
{
    /**
     * Number of 32-pixel columns. allocateBuckets computes it as (width + 63) >> 5, so 20 map
     * columns (320 px) give 11.
     */
    public static int columnCount;
    public static int mapColumns;
    public static int mapRows;
    public static int spawnTileX;
    public static int spawnTileY;
    /**
     * Two rows of 128-pixel blocks; only row 1 is created and used, and it holds Monster entries.
     */
    public static Vector[][] blockBuckets;
    /**
     * One Vector of Actor per column, filled by addEffect; an actor sits in every column its span
     * touches.
     */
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
    /**
     * Set to the file number by loadLevel; render indexes the two-entry bgColors with it, or uses
     * entry 0 while it is -1.
     */
    public static int paletteIndex;
    public static Image backgroundImage;
    public static int screenWidth;
    /**
     * Camera target: clampCamera records the requested position here before the edge limits, while
     * scrollX and scrollY hold the position that is drawn.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * findTarget widens its block search by this amount on both sides.
     */
    public static int halfCameraWidth;
    /**
     * update and render start their block range this far left of the camera, and update uses it to
     * place the hero.
     */
    public static int thirdScreenWidth;
    public static Animation[] monsterFrames;
    public static Animation[] effectFrames;
    public static Random random;
    /**
     * Monsters whose prevX was nonzero during update; they are re-filed after the block walk, and
     * the list is then emptied.
     */
    public static Vector pendingMoves;
    /**
     * Cap on the ground band rise in render; loadLevel sets it to a quarter of the screen height.
     */
    public static int viewTileLimit;
    public static Class resourceClass;
    public static byte levelCount;
    /**
     * Last explicit name taken by loadSprites, compared by reference.
     */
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
        // getSpriteType serves as the width, and + binds before >>: posX 40 with 30 spans column
        // 40 >> 5 = 1 to column 70 >> 5 = 2. Only the upper end is clamped; loadLevel has already
        // raised negative x to 0.
        int firstColumn = actor.posX >> 5;
        int lastColumn = actor.posX + actor.getSpriteType() >> 5;
        if (firstColumn >= GameWorld.columnCount) {
            firstColumn = GameWorld.columnCount - 1;
        }
        if (lastColumn >= GameWorld.columnCount) {
            lastColumn = GameWorld.columnCount - 1;
        }
        for (int i = firstColumn; i <= lastColumn; ++i) {
            GameWorld.columnBuckets[i].addElement(actor);
        }
    }
    
    // Registers the monster in every 128-pixel block it overlaps
    private static void addUnit(final Monster monster) {
        // posX 200 with size 60 spans blocks 1 and 2. update removes a monster only from
        // firstBlock and secondBlock, so it must never span more than two blocks.
        int firstBlock = monster.posX >> 7;
        // The right edge posX + size is what gets shifted, because + binds before >>.
        int lastBlock = monster.posX + monster.getSize(true) >> 7;
        if (firstBlock >= GameWorld.blockCount) {
            firstBlock = GameWorld.blockCount - 1;
        }
        if (lastBlock >= GameWorld.blockCount) {
            lastBlock = GameWorld.blockCount - 1;
        }
        if (firstBlock < 0) {
            firstBlock = 0;
        }
        // firstBlock is kept as a byte so update can find the bucket to remove the monster from.
        monster.firstBlock = (byte)firstBlock;
        if (firstBlock != lastBlock) {
            // secondBlock is set only for a two-block span; update resets it to -1 before calling
            // here again.
            monster.secondBlock = (byte)lastBlock;
        }
        for (int i = firstBlock; i <= lastBlock; ++i) {
            GameWorld.blockBuckets[1][i].addElement(monster);
        }
    }
    
    /**
     * Clears the geometry, the buckets and the level count, so update, render and findTarget need
     * a new successful loadLevel. The sprite frame arrays, tileWidth and paletteIndex are kept,
     * and the background is also kept when dropBackground is false.
     */
    public static void reset(final boolean dropBackground) {
        if (dropBackground) {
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
        // Both counts round the map width up: 20 map columns are 320 px, giving (320 + 127) >> 7 =
        // 3 blocks and (320 + 63) >> 5 = 11 columns. Each bucket starts empty with capacity 0.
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
        // Grows in steps of 4; update empties it every frame.
        GameWorld.pendingMoves = new Vector(4, 4);
        return GameWorld.blockBuckets != null;
    }
    
    public static void render(final Graphics graphics, final byte frame) {
        // Drawing is clipped to the screen size given to setScreenSize.
        graphics.setClip(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);
        if (GameWorld.backgroundImage != null) {
            int tileX;
            // On levels whose background is 30, 50, 60 or 70 the tiles move with the camera;
            // elsewhere they move at 1/8 speed for parallax. With scrollX 160, -(645) >> 5 is -21.
            if (DelayTable.backgrounds[GameLogic.levelIndex] != 30 && DelayTable.backgrounds[GameLogic.levelIndex] != 50 && DelayTable.backgrounds[GameLogic.levelIndex] != 60 && DelayTable.backgrounds[GameLogic.levelIndex] != 70) {
                tileX = (-(GameWorld.scrollX * 4 + 5) >> 5) % GameWorld.tileWidth;
            }
            else {
                // Camera-locked case: scrollX 160 with tileWidth 128 gives -32, so the first tile
                // starts 32 px left of the edge.
                tileX = -GameWorld.scrollX % GameWorld.tileWidth;
            }
            int groundRise;
            // The ground band rises as the hero goes down, capped at viewTileLimit. heroY 40
            // gives 10, so the band starts 22 px above the bottom; the cap of 32 allows at most 66
            // px.
            if ((groundRise = GameLogic.heroY >> 2) > GameWorld.viewTileLimit) {
                groundRise = GameWorld.viewTileLimit;
            }
            final int groundY = GameWorld.screenHeight - (groundRise << 1) - 2;
            // Tiles repeat from tileX rightward until past screenWidth; with scrollX 0 or more,
            // tileX is 0 or negative, so the left edge is covered.
            for (int i = tileX; i < GameWorld.screenWidth; i += GameWorld.tileWidth) {
                graphics.drawImage(GameWorld.backgroundImage, i, 0, 0);
            }
            // A negative heroY gives a negative rise, which can push groundY to the bottom edge or
            // below and skip the fill.
            if (groundY < GameWorld.screenHeight) {
                if (GameWorld.paletteIndex == -1) {
                    graphics.setColor(GameWorld.bgColors[0]);
                }
                else {
                    graphics.setColor(GameWorld.bgColors[GameWorld.paletteIndex]);
                }
                graphics.fillRect(0, groundY, GameWorld.screenWidth, GameWorld.screenHeight - groundY);
            }
        }
        else {
            graphics.setColor(4571616);
            // Without a background image the screen gets one solid colour; once skyLimit reaches
            // screenWidth, the fill starts 2 px above horizonY instead of at the top.
            if (GameWorld.skyLimit >= GameWorld.screenWidth) {
                graphics.fillRect(0, GameWorld.horizonY - 2, GameWorld.screenWidth, GameWorld.screenHeight);
            }
            else {
                graphics.fillRect(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);
            }
        }
        final int scrollY = GameWorld.scrollY;
        final int left = GameWorld.scrollX;
        final int right = left + GameWorld.cameraWidth;
        int firstColumn;
        // Actor columns cover the camera width from scrollX, clamped into the column range.
        if ((firstColumn = left >> 5) < 0) {
            firstColumn = 0;
        }
        if (firstColumn >= GameWorld.columnCount) {
            firstColumn = GameWorld.columnCount - 1;
        }
        int lastColumn;
        if ((lastColumn = right >> 5) >= GameWorld.columnCount) {
            lastColumn = GameWorld.columnCount - 1;
        }
        for (int j = firstColumn; j <= lastColumn; ++j) {
            final Vector bucket = GameWorld.columnBuckets[j];
            for (int size = bucket.size(), k = 0; k < size; ++k) {
                ((Actor)bucket.elementAt(k)).render(graphics, left, scrollY, frame);
            }
        }
        // Monster blocks start a third of the screen left of the camera: scrollX 300 with a third
        // of 42 starts at block 258 >> 7 = 2, and with a 128-px camera ends at block 428 >> 7 = 3.
        final int firstBlock = (left - GameWorld.thirdScreenWidth >> 7 < 0) ? 0 : (left - GameWorld.thirdScreenWidth >> 7);
        int lastBlock;
        if ((lastBlock = right >> 7) >= GameWorld.blockCount) {
            lastBlock = GameWorld.blockCount - 1;
        }
        for (int l = firstBlock; l <= lastBlock; ++l) {
            final Vector bucket = GameWorld.blockBuckets[1][l];
            // Buckets are walked from the end, so a monster added later is drawn first and earlier
            // ones are drawn over it.
            for (int k = bucket.size() - 1; k >= 0; --k) {
                final Monster monster = (Monster)bucket.elementAt(k);
                // A monster in two blocks is met twice; drawn stops the second draw unless frame
                // is 127. The flag has to be cleared before the next frame, or the monster stays
                // hidden. Phase 2 monsters skip the visibility test.
                if ((!monster.drawn || frame == 127) && (monster.phase == 2 || monster.getRightEdge() + (monster.getSize(true) << 1) >= left && monster.getLeftEdge() <= right)) {
                    monster.render(graphics, left, scrollY, frame);
                    monster.drawn = true;
                }
            }
        }
        // GameLogic draws last, on top of every actor and monster.
        GameLogic.render(graphics, left, scrollY, frame);
    }
    
    public static int randomUpTo(final int n) {
        // nextInt() % n lies strictly between -n and n, so abs plus one gives 1 to n; for n 6 that
        // is 1 to 6. An n of 0 throws ArithmeticException.
        return Math.abs(GameWorld.random.nextInt() % n) + 1;
    }
    
    public static void scrollToHero() {
        final int actorSize = GameLogic.getActorSize(true);
        // heroFrames must already be loaded, as loadLevel does, since the hero height comes from
        // animation 1.
        final int heroHeight = GameWorld.heroFrames[1].savedHeight;
        // A respawn point other than -1 overrides the spawn tile; both values are used up here.
        if (GameLogic.respawnX != -1 || GameLogic.respawnY != -1) {
            GameLogic.heroX = GameLogic.respawnX;
            GameLogic.heroY = GameLogic.respawnY;
        }
        else {
            GameLogic.heroX = (short)(GameWorld.spawnTileX << 4);
            // Spawn tiles are 16 px: tile (3, 5) gives heroX 48 and heroY 88, 8 px down into the
            // tile.
            GameLogic.heroY = (short)(GameWorld.spawnTileY * 16 + 8);
        }
        GameLogic.respawnY = -1;
        GameLogic.respawnX = -1;
        // Centres the camera on the hero: with cameraWidth 128, actor size 16 and heroX 48, x is
        // 48 - 56 = -8, which clampCamera raises to 0.
        clampCamera((short)(GameLogic.heroX - (short)(GameWorld.cameraWidth - actorSize >> 1)), (short)(GameLogic.heroY - (short)(GameWorld.cameraHeight - heroHeight >> 1)));
    }
    
    /**
     * file names the .wds file and the palette; level is the level inside it and must be below 11
     * to index backgrounds. Any Exception gives false.
     */
    public static boolean loadLevel(final byte file, final byte level) {
        try {
            // Monster frames are dropped first so this level's monster sprites start again at
            // offset 0; each null followed by gc lets the old arrays be collected before new ones
            // load.
            GameWorld.monsterFrames = null;
            System.gc();
            GameWorld.backgroundImage = null;
            System.gc();
            GameWorld.paletteIndex = file;
            // The background path is "/" plus the number from backgrounds, so level 0 asks for
            // "/10"; whether an image comes back decides if render tiles it or fills a colour.
            GameWorld.backgroundImage = GameLoop.loadImage(new StringBuffer().append("/").append(DelayTable.backgrounds[level]).toString());
            if (GameWorld.backgroundImage != null) {
                GameWorld.tileWidth = GameWorld.backgroundImage.getWidth();
                MenuScreen.setProgress(5);
            }
            GameWorld.viewTileLimit = GameCanvas.screenHeight >> 2;
            MenuScreen.setProgress(5);
            // Hero frames load once and are kept across levels and resets.
            if (GameWorld.heroFrames == null) {
                loadSprites(2, "hero");
            }
            // These GameLogic values are reset before the file is opened, so they stay reset even
            // when the load fails.
            GameLogic.energy = 100;
            GameLogic.timer = 0;
            GameLogic.recovering = false;
            final InputStream resourceAsStream = GameWorld.resourceClass.getResourceAsStream(new StringBuffer().append("/").append(file).append(".wds").toString());
            if (resourceAsStream == null) {
                return false;
            }
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // Header: one size byte, one level-count byte, then three skipped bytes, five in all.
            final byte headerSize = (byte)dataInputStream.read();
            GameWorld.levelCount = (byte)dataInputStream.read();
            dataInputStream.read();
            dataInputStream.read();
            dataInputStream.read();
            MenuScreen.setProgress(5);
            if (level >= GameWorld.levelCount) {
                dataInputStream.close();
                return false;
            }
            MenuScreen.setProgress(5);
            // Seek to this level's entry in the offset table, then to the level data it points at
            final int skip = headerSize + (level << 2) - 5;
            dataInputStream.skipBytes(skip);
            // position counts bytes consumed. headerSize 8 and level 2 skip 11 bytes to reach
            // offset 16, and reading the int moves it to 20. A levelOffset of 100 then skips 80,
            // so levelOffset counts from the file start.
            int position = 5 + skip;
            final int levelOffset = dataInputStream.readInt();
            position += 4;
            dataInputStream.skipBytes(levelOffset - position);
            // sectionCount is the number of sections present; tileSet names the effect sprite file,
            // loaded with id level + 100 into effectFrames.
            final byte sectionCount = (byte)dataInputStream.read();
            final byte tileSet = (byte)dataInputStream.read();
            MenuScreen.setProgress(5);
            loadSprites(level + 100, new StringBuffer().append("").append(tileSet).toString());
            MenuScreen.setProgress(5);
            // The effect sprite is loaded before this check, so a level with no sections still
            // replaces effectFrames.
            if (sectionCount <= 0) {
                dataInputStream.close();
                return false;
            }
            // The spawn point and map size are in 16-px tiles.
            GameWorld.spawnTileX = dataInputStream.readShort();
            GameWorld.spawnTileY = dataInputStream.readShort();
            GameWorld.mapColumns = dataInputStream.readShort();
            GameWorld.mapRows = dataInputStream.readShort();
            if (GameWorld.mapColumns > 0 && GameWorld.mapRows > 0) {
                GameWorld.worldWidth = GameWorld.mapColumns * 16;
                // The tile map, one byte per cell, is read and discarded; only its size is kept.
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
                if (sectionCount > 1) {
                    // Section 2 holds a count, then x, y and sprite id per actor; sprites loop,
                    // and an x below 0 becomes 0, which keeps addEffect's first column in range.
                    for (short count = dataInputStream.readShort(), k = 0; k < count; ++k) {
                        short x = dataInputStream.readShort();
                        final short y = dataInputStream.readShort();
                        final byte spriteId = dataInputStream.readByte();
                        if (x < 0) {
                            x = 0;
                        }
                        final Actor actor = new Actor();
                        actor.posX = x;
                        actor.posY = y;
                        actor.loadSprite(spriteId);
                        actor.sprite.looping = true;
                        addEffect(actor);
                    }
                    // effectFrames is released once every actor in this section is built.
                    GameWorld.effectFrames = null;
                    System.gc();
                }
                MenuScreen.setProgress(5);
                if (sectionCount > 2) {
                    // Section 3 is read past at five bytes per entry, and nothing from it is kept.
                    final short count = dataInputStream.readShort();
                    for (int l = 0; l < count; ++l) {
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readByte();
                    }
                }
                MenuScreen.setProgress(5);
                if (sectionCount > 3) {
                    final short count = dataInputStream.readShort();
                    final int[] kinds = new int[count];
                    final int[] offsets = new int[count];
                    // Section 4 holds a count, then x, y and kind per monster; the two arrays
                    // remember which frame offset each kind received.
                    for (int m = 0; m < count; ++m) {
                        final short x = dataInputStream.readShort();
                        final short y = dataInputStream.readShort();
                        final byte kind = dataInputStream.readByte();
                        int offset = 0;
                        kinds[m] = kind;
                        int found = 0;
                        // Reuse the sprite offset of a monster type that is already loaded
                        for (int l = 0; l < m; ++l) {
                            if (kinds[l] == kind) {
                                offset = offsets[l];
                                found = 1;
                            }
                        }
                        if (found == 0) {
                            // A missing sprite image makes loadSprites return -1, and init
                            // receives that -1 as the offset.
                            offset = loadSprites(kind, "");
                        }
                        offsets[m] = offset;
                        final Monster monster = new Monster();
                        // Only monsters whose init returns true are placed in blocks.
                        if (monster.init(kind, x, y, offset)) {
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
            // Reached when the map width or height is zero or negative.
            dataInputStream.close();
            return false;
        }
        catch (final Exception ex) {
            // Any exception, a short read included, gives false; state already changed, such as
            // the background and paletteIndex, is not restored.
            return false;
        }
    }
    
    /**
     * Stores the requested position in cameraX and cameraY, then limits scrollX to the map's right
     * edge and scrollY to its bottom edge; only x is floored at 0. With 40 map columns (640 px)
     * and a 128-px camera, x 520 gives 648 >> 4 = 40, which is not below 40, so scrollX becomes
     * 512.
     */
    private static void clampCamera(int x, final int y) {
        if (x < 0) {
            x = 0;
        }
        GameWorld.cameraX = x;
        GameWorld.cameraY = y;
        if ((short)(x + GameWorld.cameraWidth >> 4) >= GameWorld.mapColumns) {
            GameWorld.scrollX = (short)((GameWorld.mapColumns << 4) - GameWorld.cameraWidth);
        }
        else {
            GameWorld.scrollX = x;
        }
        if ((short)(y + GameWorld.cameraHeight >> 4) >= GameWorld.mapRows) {
            GameWorld.scrollY = (short)((GameWorld.mapRows << 4) - GameWorld.cameraHeight);
        }
        else {
            GameWorld.scrollY = y;
        }
    }
    
    public static void setScreenSize(final int width, final int height) {
        GameWorld.screenWidth = width;
        GameWorld.screenHeight = height;
        GameWorld.cameraWidth = width;
        GameWorld.cameraHeight = height;
        // A 128-px width gives thirdScreenWidth 42 and halfCameraWidth 64; the camera always
        // matches the screen.
        GameWorld.thirdScreenWidth = width / 3;
        GameWorld.halfCameraWidth = GameWorld.cameraWidth >> 1;
    }
    
    /**
     * Searches blocks within half a camera width of the span x..x+width. Only monsters with flag
     * 0x20 count. Facing 1 takes the nearest monster to the right, facing 0 the one to the left
     * with the largest posX.
     */
    public static int findTarget(final int x, final int width, final boolean b, final boolean strike) {
        final int right = x + width;
        // The block range is widened by half a camera width on each side, then clamped, so it
        // needs blockCount above 0.
        int firstBlock = x - GameWorld.halfCameraWidth >> 7;
        int lastBlock = right + GameWorld.halfCameraWidth >> 7;
        if (firstBlock < 0) {
            firstBlock = 0;
        }
        if (lastBlock < 0) {
            lastBlock = 0;
        }
        if (firstBlock >= GameWorld.blockCount) {
            firstBlock = GameWorld.blockCount - 1;
        }
        if (lastBlock >= GameWorld.blockCount) {
            lastBlock = GameWorld.blockCount - 1;
        }
        int result = 0;
        Monster nearest = null;
        int nearestX = Integer.MAX_VALUE;
        Monster fallback = null;
        int fallbackX = Integer.MAX_VALUE;
        for (int j = firstBlock; j <= lastBlock; ++j) {
            final Vector bucket = GameWorld.blockBuckets[1][j];
            for (int k = bucket.size() - 1; k >= 0; --k) {
                final Monster candidate = (Monster)bucket.elementAt(k);
                if ((candidate.flags & 0x20) != 0x0) {
                    // Candidates right of heroX count only when the hero faces 1 and reaches their
                    // left edge; all others need facing 0, with 5 px of slack.
                    if (GameLogic.heroX - candidate.posX < 0) {
                        if (GameLogic.getRightEdge() >= candidate.getLeftEdge() && GameLogic.facing == 1) {
                            // Any candidate on the right sets the result to 1 even when strike is
                            // false.
                            result = 1;
                            // fallback skips kinds 8 and 11 while nearest takes any kind, so the
                            // two can differ.
                            if (candidate.kind != 8 && candidate.kind != 11 && fallbackX > candidate.posX) {
                                fallbackX = candidate.posX;
                                fallback = candidate;
                            }
                            if (nearestX > candidate.posX) {
                                nearestX = candidate.posX;
                                nearest = candidate;
                            }
                        }
                    }
                    else if (GameLogic.getLeftEdge() - 5 <= candidate.getRightEdge() && GameLogic.facing == 0) {
                        // Each branch needs a different facing, so only one kind runs per call;
                        // switching the sentinels to MIN_VALUE here lets the < tests pick the
                        // largest posX on the left.
                        if (nearestX == Integer.MAX_VALUE) {
                            nearestX = Integer.MIN_VALUE;
                        }
                        if (fallbackX == Integer.MAX_VALUE) {
                            fallbackX = Integer.MIN_VALUE;
                        }
                        if (candidate.kind != 8 && candidate.kind != 11 && fallbackX < candidate.posX) {
                            fallbackX = candidate.posX;
                            fallback = candidate;
                        }
                        if (nearestX < candidate.posX) {
                            nearest = candidate;
                            nearestX = candidate.posX;
                        }
                    }
                }
            }
        }
        // With strike the hit result replaces the count; a 0 from the first target falls back to
        // the second, which is never of kind 8 or 11.
        if (nearest != null && strike && (result = GameLogic.applyHit(nearest)) == 0 && fallback != null) {
            result = GameLogic.applyHit(fallback);
        }
        // Without strike, a target found on the left still returns 0.
        return result;
    }
    
    public static void update(final byte frame) {
        if (GameLogic.scrollDelta > 0) {
            // scrollDelta above 0 puts the hero's centre a third of the screen from the left, and
            // below 0 a third from the right. With heroX 300, size 16 and a 128-px camera with a
            // third of 42, that is 300 - 42 + 8 = 266, or 300 - 86 + 8 = 222.
            GameWorld.cameraX = GameLogic.heroX - GameWorld.thirdScreenWidth + (GameLogic.getActorSize(true) >> 1);
        }
        if (GameLogic.scrollDelta < 0) {
            GameWorld.cameraX = GameLogic.heroX - (GameWorld.cameraWidth - GameWorld.thirdScreenWidth) + (GameLogic.getActorSize(true) >> 1);
        }
        int step;
        // Horizontal scroll moves at most 14 px per frame; vertical scroll goes straight to
        // cameraY.
        if ((step = GameWorld.cameraX - GameWorld.scrollX) > 14) {
            step = 14;
        }
        if (step < -14) {
            step = -14;
        }
        final int dy = GameWorld.cameraY - GameWorld.scrollY;
        // clampCamera writes the stepped x back into cameraX, so a step that fell short is not
        // finished on later frames unless scrollDelta sets a target again.
        clampCamera(GameWorld.scrollX + step, GameWorld.scrollY + dy);
        final int left = GameWorld.scrollX;
        final int right = left + GameWorld.cameraWidth;
        int firstBlock = left - GameWorld.thirdScreenWidth >> 7;
        int lastBlock = right >> 7;
        if (firstBlock < 0) {
            firstBlock = 0;
        }
        if (firstBlock >= GameWorld.blockCount) {
            firstBlock = GameWorld.blockCount - 1;
        }
        if (lastBlock >= GameWorld.blockCount) {
            lastBlock = GameWorld.blockCount - 1;
        }
        for (int i = firstBlock; i <= lastBlock; ++i) {
            final Vector bucket = GameWorld.blockBuckets[1][i];
            for (int k = bucket.size() - 1; k >= 0; --k) {
                final Monster monster = (Monster)bucket.elementAt(k);
                // Only monsters within one camera width of the hero are updated, over the same
                // block range that render uses.
                if (Math.abs(GameLogic.heroX - monster.posX) <= GameWorld.cameraWidth) {
                    monster.update(frame);
                    // A nonzero prevX marks a move; it is zeroed and the monster queued, since
                    // changing buckets during this walk would shift the indices in use.
                    if (monster.prevX != 0) {
                        monster.prevX = 0;
                        GameWorld.pendingMoves.addElement(monster);
                    }
                }
            }
        }
        // Move monsters that changed position into their new blocks
        for (int i = GameWorld.pendingMoves.size() - 1; i >= 0; --i) {
            final Monster moved = (Monster)GameWorld.pendingMoves.elementAt(i);
            GameWorld.blockBuckets[1][moved.firstBlock].removeElement(moved);
            if (moved.secondBlock != -1) {
                GameWorld.blockBuckets[1][moved.secondBlock].removeElement(moved);
            }
            moved.secondBlock = -1;
            addUnit(moved);
        }
        // Emptied so the next frame starts with no queued moves.
        GameWorld.pendingMoves.removeAllElements();
        int firstColumn = left >> 5;
        int lastColumn = right >> 5;
        if (firstColumn >= GameWorld.columnCount) {
            firstColumn = GameWorld.columnCount - 1;
        }
        if (lastColumn >= GameWorld.columnCount) {
            lastColumn = GameWorld.columnCount - 1;
        }
        // Only actors in the columns under the camera get setPose for this frame.
        for (int j = firstColumn; j <= lastColumn; ++j) {
            final Vector bucket = GameWorld.columnBuckets[j];
            for (int k = bucket.size() - 1; k >= 0; --k) {
                ((Actor)bucket.elementAt(k)).setPose(frame);
            }
        }
    }
    
    private static int loadSprites(final int id, final String name) {
        int offset = 0;
        DataInputStream resourceAsStream = null;
        Image image = null;
        String fileName = "";
        try {
            // Names are compared by reference: a name is used only when it is a different String
            // object from "" and from lastLoadName. Otherwise the id picks a fixed file, and an id
            // outside that list leaves fileName empty, so the path is "/".
            if (name != "" && name != GameWorld.lastLoadName) {
                GameWorld.lastLoadName = name;
                fileName = name;
            }
            else if (id == 1) {
                fileName = "zombie";
            }
            else if (id == 9) {
                fileName = "monk";
            }
            else if (id == 13) {
                fileName = "helldog";
            }
            else if (id == 8) {
                fileName = "zombie_polz";
            }
            else if (id == 11) {
                fileName = "zombi_hand";
            }
            else if (id == 14) {
                fileName = "kotel_ani";
            }
            // The image comes from "/name", and the part and animation data from "/name.bin".
            final String path = new StringBuffer().append("/").append(fileName).toString();
            image = GameLoop.loadImage(path);
            // A missing image returns -1 before anything is stored.
            if (image == null) {
                return -1;
            }
            resourceAsStream = new DataInputStream(GameWorld.resourceClass.getResourceAsStream(new StringBuffer().append(path).append(".bin").toString()));
            // The .bin holds a short part count, each part as two shorts and two unsigned bytes,
            // then a short animation count; each animation reads its own data and shares the parts
            // and image.
            final SpritePart[] parts = new SpritePart[resourceAsStream.readShort()];
            for (int i = 0; i < parts.length; ++i) {
                final short offsetX = resourceAsStream.readShort();
                final short offsetY = resourceAsStream.readShort();
                final int width = resourceAsStream.readUnsignedByte();
                final int height = resourceAsStream.readUnsignedByte();
                parts[i] = new SpritePart(offsetX, offsetY, width, height, image);
            }
            final Animation[] animations = new Animation[resourceAsStream.readShort()];
            for (int j = 0; j < animations.length; ++j) {
                animations[j] = new Animation(parts);
                animations[j].load(resourceAsStream);
            }
            // Id 2 fills heroFrames, ids below 100 or equal to 200 join monsterFrames, and all
            // others, such as level + 100, replace effectFrames.
            if (id == 2) {
                GameWorld.heroFrames = animations;
            }
            else if (id < 100 || id == 200) {
                if (GameWorld.monsterFrames == null) {
                    GameWorld.monsterFrames = animations;
                }
                else {
                    // Append to the shared monster frames; the returned offset points at the new part
                    offset = GameWorld.monsterFrames.length;
                    // With 12 frames loaded and 5 new ones, offset is 12 and the merged array
                    // holds 17.
                    final Animation[] merged = new Animation[animations.length + GameWorld.monsterFrames.length];
                    System.arraycopy(GameWorld.monsterFrames, 0, merged, 0, GameWorld.monsterFrames.length);
                    System.arraycopy(animations, 0, merged, GameWorld.monsterFrames.length, animations.length);
                    GameWorld.monsterFrames = merged;
                }
            }
            else {
                GameWorld.effectFrames = animations;
            }
            resourceAsStream.close();
        }
        catch (final Exception ex) {}
        System.gc();
        return offset;
    }
}
