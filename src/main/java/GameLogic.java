/*
 * Holds the hero's whole state in static fields and moves it through key handlers, a per-frame
 * update, combat and drawing. attack, altAttack, startLeftMove, startRightMove and nextSlot set
 * mode, speeds and animIndex. updateFrame ticks the timers, regains energy and calls updateScroll,
 * which changes level, ends recovery, tests hits through GameWorld.findTarget and moves heroX.
 * applyHit and takeDamage resolve hits in each direction, and render draws the hero, the effect
 * and the bars, or the game-over menu. resetAll must run first, as it is the only place slotKinds
 * and slotDamage are created.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Static hero state. animIndex indexes GameWorld.heroFrames. facing 0/1 picks the left- or
 * right-facing variant of each animation, matching startLeftMove and startRightMove. charge -5
 * means no charge in progress.
 */
public final class GameLogic implements DelayTable {

    public static int animIndex;
    /**
     * Mode whose swing has already landed a hit. selectState resets it to -1 when the animation
     * changes, so the next swing can hit again.
     */
    public static int lastAttackMode = -1;
    // -1 while no hit effect is being drawn
    public static int effectAnim = -1;
    /**
     * Text handed to MenuScreen.show when render first finds gameOver set.
     */
    public static String message;
    public static boolean gameOver;
    /**
     * Makes the game-over menu setup in render run only once.
     */
    public static boolean backgroundLoaded = false;
    /**
     * Values set here: 0 idle, 1 and 2 attacks, 4 hurt (blocks moves and attacks until its
     * animation finishes), 5 and 6 moving left and right. Mode 3 is tested but not set in this
     * class.
     */
    public static int mode;
    public static byte levelIndex = 0;
    /**
     * Pixels per frame. updateScroll moves right by rightSpeed when rightSpeed exceeds leftSpeed,
     * and left by leftSpeed in the opposite case.
     */
    public static byte leftSpeed;
    public static byte rightSpeed;
    public static int effectOffsetY;
    /**
     * Index into slotKinds and slotDamage, kept in 0..maxSlot by nextSlot. It also picks icon
     * frame 28 + slot.
     */
    public static int slot;
    /**
     * Kept in 0..100 by addEnergy and takeDamage. Reaching 0 starts recovery.
     */
    public static int energy;
    public static int effectX;
    public static int effectY;
    /**
     * Frames left in recovery: beginRecovery sets 50, and updateFrame counts it down and stops at
     * 0.
     */
    public static int timer;
    public static int facing = 1;
    /**
     * Each attack call with the key still held adds one, up to 10. Starting from -5, seven held
     * frames give 2, which becomes the bonus on release.
     */
    public static int charge;
    /**
     * True from beginRecovery until updateScroll sees the timer run out. While true, input
     * handlers and nextSlot do nothing.
     */
    public static boolean recovering;
    /**
     * Returned by updateFrame. advanceLevel sets it to 2, and of the methods here only resetAll
     * clears it.
     */
    public static int statusCode = 0;
    /**
     * Scratch screen coordinates reused by each drawing step in render.
     */
    public static int drawX;
    public static int drawY;
    public static boolean alwaysLoop = true;
    /**
     * Counts updateFrame calls. Every 50th call wraps it to 0 and gives 5 energy.
     */
    public static int frameCounter;
    /**
     * Both reset to -1 on every level change in advanceLevel.
     */
    public static int respawnX = -1;
    public static int respawnY = -1;
    /**
     * Signed pixels heroX moved during the last updateScroll, positive to the right. It is zeroed
     * at the start of each movement step.
     */
    public static int scrollDelta;
    public static int heroX;
    public static int heroY;
    /**
     * Charge captured when an attack key is released. applyHit adds it to damage only when
     * positive. takeDamage zeroes it.
     */
    public static int bonus;
    public static int totalScore;
    /**
     * Base damage per slot: 10, 15 and 25 after resetAll.
     */
    public static int[] slotDamage;
    /**
     * Highest slot nextSlot can reach. advanceLevel raises it on entering levels 1 and 3.
     */
    public static int maxSlot;
    /**
     * Animation set each slot uses: kind 0 uses frames 0..11, kind 1 uses 12..23 and kind 2 uses
     * 31..42.
     */
    public static int[] slotKinds;

    /**
     * Caps at 100 with no lower clamp. For example, 98 plus 5 gives 100.
     */
    public static void addEnergy(int amount) {
        energy += amount;
        if (energy >= 100) {
            energy = 100;
        }
    }

    /**
     * Passes its arguments on to GameWorld.findTarget. A nonzero result stops the hero in both
     * directions, and the method reports whether that happened.
     */
    private static boolean handleHit(int x, int width, boolean flagA, boolean strike) {
        if (GameWorld.findTarget(x, width, flagA, strike) != 0) {
            rightSpeed = 0;
            leftSpeed = 0;
            return true;
        }
        return false;
    }

    public static void render(Graphics graphics, int offsetX, int offsetY, byte frame) {
        int chargeWidth;

        // In game-over state the menu is set up once and then painted while visible. Hero, effect
        // and bars are skipped.
        if (gameOver) {
            if (!backgroundLoaded) {
                MenuScreen.show(null, message, null);
                if (MenuScreen.background == null)
                    MenuScreen.background = GameLoop.loadImage("/podkladka");
                backgroundLoaded = true;
                MenuScreen.visible = true;
            }

            if (MenuScreen.visible)
                MenuScreen.paint(graphics, false);

            return;
        }
        // Frame 127 in loop state 4 freezes the hero and effect animations. The loop flag is
        // kept in alwaysLoop so the else branch can restore it; a second frozen frame finds the
        // flag false already, so only a true flag is kept. While recovering, beginRecovery and
        // updateScroll own the loop flag, so it is left alone.
        if (frame == 127 && GameLoop.state == 4) {
            alwaysLoop |= GameWorld.heroFrames[animIndex].looping;
            GameWorld.heroFrames[animIndex].looping = false;
            if (effectAnim != -1)
                GameWorld.heroFrames[effectAnim].looping = false;
        } else if (!recovering) {
            GameWorld.heroFrames[animIndex].looping = alwaysLoop;
            if (effectAnim != -1)
                GameWorld.heroFrames[effectAnim].looping = alwaysLoop;
        }

        // World positions become screen positions by subtracting the camera offset.
        drawX = heroX - offsetX;
        drawY = heroY - offsetY;
        GameWorld.heroFrames[animIndex].drawFrame(graphics, drawX, drawY);

        if (effectAnim != -1) {
            drawX = effectX - offsetX;
            drawY = effectY - offsetY;
            drawY += effectOffsetY;
            GameWorld.heroFrames[effectAnim].drawFrame(graphics, drawX, drawY);
            // Clears the effect once its animation has finished, so each hit effect plays once.
            if (GameWorld.heroFrames[effectAnim].finished)
                effectAnim = -1;
        }

        // Black backdrop behind the energy bar, drawn unclipped.
        graphics.setClip(0, 0, 255, 255);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 2, 41 + 14, 6 + 2);

        // The clip width shows energy * 52 / 100 pixels of the coloured segments from x 2. For
        // example, energy 50 shows 26 px and energy 100 shows all 52.
        graphics.setClip(2, 0, (energy * (40 + 12)) / 100, 255);
        graphics.setColor(0x3C660F);
        graphics.fillRect(2, 4, 10 + 3, 3 + 1);
        graphics.setColor(0x348A0D);
        graphics.fillRect(13, 4, 26, 3 + 1);
        graphics.setColor(0x89C714);
        graphics.fillRect(26, 4, 39, 3 + 1);
        graphics.setColor(0xBFFF43);
        graphics.fillRect(39, 4, 52, 3 + 1);

        if (charge > 0) {
            // Three pixels per charge step. For example, charge 7 gives 21 px; the backdrop clip
            // is 3 px wider to leave a border.
            chargeWidth = (30 * charge) / 10;
            graphics.setClip(0, 0, chargeWidth + 3, 255);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 12, 32 + 1, 6 + 2);
            graphics.setClip(2, 0, chargeWidth, 255);
            graphics.setColor(0xFFEE84);
            graphics.fillRect(2, 14, 5 + 1, 3 + 1);
            graphics.setColor(0xFFC608);
            graphics.fillRect(6, 14, 12, 3 + 1);
            graphics.setColor(0xFF9A00);
            graphics.fillRect(12, 14, 18, 3 + 1);
            graphics.setColor(0xFF650B);
            graphics.fillRect(18, 14, 24, 3 + 1);
            graphics.setColor(0xFF0F21);
            graphics.fillRect(24, 14, 30, 3 + 1);
        }

        // Slot icons are frames 28..30, one per slot value. They are right-aligned to the
        // screen and kept 2 px below the top.
        drawX = GameWorld.screenWidth - (GameWorld.heroFrames[28 + slot].savedWidth) - GameWorld.heroFrames[28 + slot].minX;
        drawY = -GameWorld.heroFrames[28 + slot].minY + 2;
        GameWorld.heroFrames[28 + slot].drawFrame(graphics, drawX, drawY);
    }

    /**
     * Runs while the attack key is held. When keyUp is set it switches to the attack animation
     * that matches the current idle pose, for example 1 to 6 and 0 to 7 for kind 0.
     */
    public static void attack() {
        if (recovering || mode == 4) {
            return;
        }

        // Counts up while the key is held. On the release call no step is added.
        if (!GameCanvas.keyUp && charge < 10) {
            ++charge;
        }
        // syncState first turns a walk or finished attack back into the idle pose and stops
        // movement, so the idle-to-attack lookup below can match.
        syncState();
        if (GameCanvas.keyUp) {
            mode = 1;
            if (slotKinds[slot] == 0) {
                GameLoop.playSoundCue(4);
                if (animIndex == 1) {
                    animIndex = 6;
                } else if (animIndex == 0) {
                    animIndex = 7;
                }
                // A charge of -5 means no hold was counted, so the previous bonus is kept.
                if (charge != -5) {
                    bonus = charge;
                }
                charge = -5;
                // Marks the new attack as unfinished. Moves, selectState and getHitFrame's
                // single-hit window treat it as running until the animation sets finished again.
                GameWorld.heroFrames[animIndex].finished = false;
            } else if (slotKinds[slot] == 1) {
                GameLoop.playSoundCue(4);
                if (animIndex == 12) {
                    animIndex = 18;
                } else if (animIndex == 13) {
                    animIndex = 19;
                }
                if (charge != -5) {
                    bonus = charge;
                }
                charge = -5;
                GameWorld.heroFrames[animIndex].finished = false;
            } else if (slotKinds[slot] == 2) {
                GameLoop.playSoundCue(4);
                if (animIndex == 31) {
                    animIndex = 37;
                } else if (animIndex == 32) {
                    animIndex = 38;
                }
                if (charge != -5) {
                    bonus = charge;
                }
                charge = -5;
                GameWorld.heroFrames[animIndex].finished = false;
            }
        }
    }

    /**
     * Starts walking left unless an attack animation is still running, the hero is hurt or
     * recovering. In those cases both speeds are zeroed instead.
     */
    public static void startLeftMove() {
        if ((mode != 1 && mode != 2 || GameWorld.heroFrames[animIndex].finished) && mode != 4 && !recovering) {
            mode = 5;
            charge = -5;
            if (slotKinds[slot] == 0) {
                animIndex = 2;
            } else if (slotKinds[slot] == 1) {
                animIndex = 15;
            } else if (slotKinds[slot] == 2) {
                animIndex = 34;
            }
            facing = 0;
            leftSpeed = 2;
            rightSpeed = 0;
        } else {
            leftSpeed = 0;
            rightSpeed = 0;
        }
    }

    /**
     * Mirror of startLeftMove with mode 6, facing 1, rightSpeed 2 and the right-walking frames.
     */
    public static void startRightMove() {
        if ((mode != 1 && mode != 2 || GameWorld.heroFrames[animIndex].finished) && mode != 4 && !recovering) {
            mode = 6;
            charge = -5;
            if (slotKinds[slot] == 0) {
                animIndex = 3;
            } else if (slotKinds[slot] == 1) {
                animIndex = 14;
            } else if (slotKinds[slot] == 2) {
                animIndex = 33;
            }
            facing = 1;
            leftSpeed = 0;
            rightSpeed = 2;
        } else {
            leftSpeed = 0;
            rightSpeed = 0;
        }
    }

    /**
     * Same as attack but uses mode 2 and the other attack animations.
     */
    public static void altAttack() {
        if (recovering || mode == 4) {
            return;
        }

        if (!GameCanvas.keyUp && charge < 10) {
            ++charge;
        }
        syncState();
        if (GameCanvas.keyUp) {
            mode = 2;
            if (slotKinds[slot] == 0) {
                GameLoop.playSoundCue(4);
                if (animIndex == 1) {
                    animIndex = 4;
                } else if (animIndex == 0) {
                    animIndex = 5;
                }
                if (charge != -5) {
                    bonus = charge;
                }
                charge = -5;
                GameWorld.heroFrames[animIndex].finished = false;
            } else if (slotKinds[slot] == 1) {
                GameLoop.playSoundCue(4);
                if (animIndex == 12) {
                    animIndex = 16;
                } else if (animIndex == 13) {
                    animIndex = 17;
                }
                if (charge != -5) {
                    bonus = charge;
                }
                charge = -5;
                GameWorld.heroFrames[animIndex].finished = false;
            } else if (slotKinds[slot] == 2) {
                GameLoop.playSoundCue(4);
                if (animIndex == 31) {
                    animIndex = 35;
                } else if (animIndex == 32) {
                    animIndex = 36;
                }
                if (charge != -5) {
                    bonus = charge;
                }
                charge = -5;
                GameWorld.heroFrames[animIndex].finished = false;
            }
        }
    }


    /**
     * Does nothing in mode 4, so a running hurt animation is not replaced by an idle pose.
     */
    public static void syncState() {
        if (mode == 4) {
            return;
        }
        selectState(false);
        rightSpeed = 0;
        leftSpeed = 0;
    }

    /**
     * Uses the saved width, so the centre does not shift with the current frame's width.
     */
    public static int getCenterX() {
        return heroX + (getActorSize(true) >> 1);
    }

    /**
     * true gives the frame's savedWidth and false its current width.
     */
    public static int getActorSize(boolean saved) {
        if (saved)
            return GameWorld.heroFrames[animIndex].savedWidth;
        return GameWorld.heroFrames[animIndex].width;
    }

    /**
     * Restores a new-game state and allocates the slot arrays that every other method indexes.
     */
    public static void resetAll() {
        heroY = 0;
        heroX = 0;
        scrollDelta = 0;
        rightSpeed = 0;
        leftSpeed = 0;
        statusCode = 0;
        levelIndex = 0;
        slotKinds = new int[3];
        slotDamage = new int[3];
        maxSlot = 0;
        slotKinds[0] = 0;
        slotKinds[1] = 1;
        slotKinds[2] = 2;
        slotDamage[0] = 10;
        slotDamage[1] = 15;
        slotDamage[2] = 25;
        slot = 0;
        totalScore = 0;
        charge = -5;
        energy = 100;
    }

    /**
     * Record 1 holds four bytes in this order: levelIndex, maxSlot, slot, totalScore. It must
     * match saveProgress. writeByte keeps only the low 8 bits and readByte sign-extends, so each
     * field round-trips only within -128..127. On any exception the resetAll defaults remain.
     */
    public static void loadProgress() {
        // Runs first so a missing or unreadable record leaves new-game values in place.
        resetAll();
        try {
            RecordStore store = RecordStore.openRecordStore("hsv3", true);
            // An empty store keeps the defaults and is just closed.
            if (store.getNumRecords() != 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                levelIndex = input.readByte();
                maxSlot = input.readByte();
                slot = input.readByte();
                totalScore = input.readByte();
                input.close();
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
        // After loading, the hero always faces right in the idle pose of the loaded slot.
        facing = 1;
        selectState(true);
    }

    /**
     * Cycles through 0..maxSlot. With maxSlot 1, slot goes 0, 1, 0.
     */
    public static void nextSlot() {
        if (recovering) {
            return;
        }
        ++slot;
        if (slot > maxSlot) {
            slot = 0;
        }
        // Switches to the new slot's idle pose for the current facing and sets mode 0.
        selectState(true);
    }

    /**
     * Picks the knockdown animation for facing and slot kind, then starts a 50-frame recovery.
     * Looping and sequenceIndex 0 replay it from the start until updateScroll holds it on its last
     * frame.
     */
    private static void beginRecovery() {
        GameLoop.playSoundCue(2);
        if (facing == 0) {
            if (slotKinds[slot] == 0) {
                animIndex = 10;
            } else if (slotKinds[slot] == 1) {
                animIndex = 22;
            } else if (slotKinds[slot] == 2) {
                animIndex = 42;
            }
        } else if (slotKinds[slot] == 0) {
            animIndex = 11;
        } else if (slotKinds[slot] == 1) {
            animIndex = 23;
        } else if (slotKinds[slot] == 2) {
            animIndex = 41;
        }
        timer = 50;
        recovering = true;
        GameWorld.heroFrames[animIndex].finished = false;
        GameWorld.heroFrames[animIndex].looping = true;
        GameWorld.heroFrames[animIndex].sequenceIndex = 0;
    }

    /**
     * With reset true it always picks the idle pose for slot kind and facing and sets mode 0. With
     * false it turns walk frames into idle at once, and attack frames only after they finish.
     */
    public static void selectState(boolean reset) {
        int previous = animIndex;
        if (reset) {
            if (slotKinds[slot] == 0) {
                if (facing == 0) {
                    animIndex = 0;
                } else {
                    animIndex = 1;
                }
            } else if (slotKinds[slot] == 1) {
                if (facing == 0) {
                    animIndex = 13;
                } else {
                    animIndex = 12;
                }
            } else if (slotKinds[slot] == 2) {
                if (facing == 0) {
                    animIndex = 32;
                } else {
                    animIndex = 31;
                }
            }
            mode = 0;
            return;
        } else {
            if (slotKinds[slot] == 0) {
                if (animIndex == 3) {
                    animIndex = 1;
                } else if (animIndex == 2) {
                    animIndex = 0;
                } else if (GameWorld.heroFrames[animIndex].finished) {
                    if (animIndex == 4 || animIndex == 6) {
                        animIndex = 1;
                    } else if (animIndex == 5 || animIndex == 7) {
                        animIndex = 0;
                    }
                }
            } else if (slotKinds[slot] == 1) {
                if (animIndex == 14) {
                    animIndex = 12;
                } else if (animIndex == 15) {
                    animIndex = 13;
                } else if (GameWorld.heroFrames[animIndex].finished) {
                    if (animIndex == 16 || animIndex == 18) {
                        animIndex = 12;
                    } else if (animIndex == 17 || animIndex == 19) {
                        animIndex = 13;
                    }
                }
            } else if (slotKinds[slot] == 2) {
                if (animIndex == 33) {
                    animIndex = 31;
                } else if (animIndex == 34) {
                    animIndex = 32;
                } else if (GameWorld.heroFrames[animIndex].finished) {
                    if (animIndex == 35 || animIndex == 37) {
                        animIndex = 31;
                    } else if (animIndex == 36 || animIndex == 38) {
                        animIndex = 32;
                    }
                }
            }
        }
        // Only an actual change of pose ends the current mode and reopens the hit window.
        if (previous != animIndex) {
            lastAttackMode = -1;
            mode = 0;
        }
    }

    /**
     * Returns 0 without any effect for modes 2 and 3 against kinds 8 and 11, and 1 after dealing
     * damage. For example, slot 0 with bonus 4 in mode 1 gives 10 + 4 = 14, then 14 + 14 * 70 /
     * 100 = 23.
     */
    public static int applyHit(Monster monster) {
        if ((mode == 2 || mode == 3) && (monster.kind == 8 || monster.kind == 11)) {
            return 0;
        }
        int damage = slotDamage[slot];
        // Effect frames 24/25 show a charged hit and 26/27 a plain one, each chosen by facing.
        if (bonus > 0) {
            damage += bonus;
            if (facing == 1) {
                effectAnim = 24;
            } else {
                effectAnim = 25;
            }
            // A charged alt attack calls setCooldown on the monster, while a charged attack calls
            // stun, each with the bonus.
            if (mode == 2) {
                monster.setCooldown(bonus);
            } else if (mode == 1) {
                monster.stun(bonus);
            }
        } else if (facing == 1) {
            effectAnim = 26;
        } else {
            effectAnim = 27;
        }
        // The 70 percent increase comes after the bonus, so the bonus is raised with it.
        if (mode == 1) {
            damage += (damage * 70) / 100;
        }
        if (mode == 3) {
            damage = 1;
        }
        // When GameLoop.canAct is set, damage is 150 whatever the earlier steps gave.
        if (GameLoop.canAct) {
            damage = 150;
        }
        effectX = monster.posX;
        effectY = monster.posY;
        // For kinds 8 and 11 the effect sits at the monster's position. For others it is lifted by
        // the animation's minY.
        if (monster.kind == 11 || monster.kind == 8)
            effectOffsetY = 0;
        else
            effectOffsetY = monster.animation.minY;
        monster.takeDamage(damage, bonus);
        return 1;
    }

    /**
     * Passing -1 moves to the next level; any other value jumps to that level.
     */
    public static void advanceLevel(byte newLevel) {
        if (gameOver) {
            return;
        }
        respawnY = -1;
        respawnX = -1;
        if (newLevel == -1) {
            ++levelIndex;
        } else {
            levelIndex = newLevel;
        }

        // Running past the last level plays a sound and ends the game, leaving statusCode
        // unchanged.
        if (levelIndex >= GameWorld.levelCount) {
            GameLoop.playSound(3);
            gameOver = true;
            return;
        }
        GameLoop.playSoundCue(1);
        statusCode = 2;
        // Entering level 1 or 3 unlocks the next slot and selects it. A walk in progress is
        // restarted so its frames match the new slot's kind.
        if (levelIndex == 1 || levelIndex == 3) {
            slot = ++maxSlot;
            if (mode == 5) {
                startLeftMove();
            } else if (mode == 6) {
                startRightMove();
            }
        }
    }

    /**
     * Writes the same four-byte layout loadProgress reads. The first save adds record 1, and later
     * saves overwrite it. Failures are silently ignored, but an open store is closed.
     */
    public static void saveProgress() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("hsv3", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeByte(levelIndex);
            output.writeByte(maxSlot);
            output.writeByte(slot);
            output.writeByte(totalScore);
            byte[] bytes = stream.toByteArray();
            output.close();
            // An empty store gets record 1 from addRecord, and later saves overwrite that record.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
            // Returns so the catch block's close runs only after a failure.
            return;
        } catch (Exception e) {
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * During attacks (modes 1 and 2) the pose is kept but energy is still lost. Otherwise the hurt
     * animation for facing and kind starts in mode 4. At 0 or below, beginRecovery replaces that
     * pose and energy is clamped to 0.
     */
    public static void takeDamage(int amount) {
        if (mode != 1 && mode != 2) {
            mode = 4;
            charge = -5;
            bonus = 0;
            if (facing == 0) {
                if (slotKinds[slot] == 0) {
                    animIndex = 9;
                } else if (slotKinds[slot] == 1) {
                    animIndex = 21;
                } else if (slotKinds[slot] == 2) {
                    animIndex = 40;
                }
            } else if (slotKinds[slot] == 0) {
                animIndex = 8;
            } else if (slotKinds[slot] == 1) {
                animIndex = 20;
            } else if (slotKinds[slot] == 2) {
                animIndex = 39;
            }
            GameWorld.heroFrames[animIndex].finished = false;
        }
        energy -= amount;
        if (energy <= 0) {
            beginRecovery();
            energy = 0;
        }
    }

    /**
     * Called once per frame. It returns statusCode, which stays 2 after a level change until
     * something clears it.
     */
    public static int updateFrame() {
        --timer;
        if (timer <= 0) {
            timer = 0;
        }
        ++frameCounter;
        if (frameCounter >= 50) {
            frameCounter = 0;
            addEnergy(5);
        }
        updateScroll();
        if (statusCode != 0) {
            return statusCode;
        }
        return 0;
    }

    /**
     * Order matters: the level exit is checked first, recovery may return before movement, and the
     * hit test runs before the position changes.
     */
    private static void updateScroll() {
        // The level ends when a right walk brings the right edge to worldWidth, or, on the last
        // level, to within 40 px of it in any mode.
        if (mode == 6 && (heroX + getActorSize(false)) >= GameWorld.worldWidth || levelIndex == GameWorld.levelCount - 1 && (heroX + getActorSize(false)) >= GameWorld.worldWidth - 40) {
            advanceLevel((byte) -1);
            return;
        }
        // On the knockdown's last frame with time left, looping stops and the pose is held. Hit
        // tests and movement are skipped.
        if (recovering && GameWorld.heroFrames[animIndex].sequenceIndex == GameWorld.heroFrames[animIndex].frames.length - 1 && timer > 0) {
            GameWorld.heroFrames[animIndex].looping = false;
            return;
        }
        // When recovery ends, the hero faces right (facing 1) in the idle pose with 33 energy.
        if (recovering && timer <= 0) {
            recovering = false;
            facing = 1;
            selectState(true);
            energy = 33;
            GameWorld.scrollToHero();
            alwaysLoop = true;
        }
        // A finished hurt animation returns the hero to idle.
        if (mode == 4 && GameWorld.heroFrames[animIndex].finished) {
            selectState(true);
        }
        scrollDelta = 0;
        int actorSize = getActorSize(false);
        int movement = rightSpeed - leftSpeed;
        // Attack hits are tested once per swing, on the frame index getHitFrame gives;
        // lastAttackMode stops a second hit from the same swing. Mode 3 tests every frame. Since
        // && binds before ||, mode 3 skips the frame check.
        if (GameWorld.heroFrames[animIndex].sequenceIndex == getHitFrame() && lastAttackMode != mode && (mode == 1 || mode == 2) || mode == 3) {
            if (handleHit(heroX, actorSize, true, true)) {
                lastAttackMode = mode;
            }
        } else {
            // Outside the hit window the check still runs without striking, so touching a target
            // still stops the hero.
            handleHit(heroX, actorSize, true, false);
        }
        if (movement > 0) {
            // Moves right only while the full saved width still fits inside the world, and left
            // only while heroX stays above 0.
            if (heroX + rightSpeed < GameWorld.worldWidth - getActorSize(true)) {
                scrollDelta += rightSpeed;
                heroX += rightSpeed;
            }
        } else if (movement < 0 && heroX - leftSpeed > 0) {
            scrollDelta -= leftSpeed;
            heroX -= leftSpeed;
        }
    }

    /**
     * Returns the frame index on which an attack lands: 4 for slot 0, mode 2, facing 1, and 5
     * otherwise. For a slot outside 0..2 it returns 0. It tests slot, not slotKinds.
     */
    private static int getHitFrame() {
        if (slot == 0) {
            if (mode == 2) {
                if (facing == 1) {
                    return 4;
                } else {
                    return 5;
                }
            } else {
                if (facing == 1) {
                    return 5;
                } else {
                    return 5;
                }
            }
        } else if (slot == 1) {
            if (mode == 2) {
                if (facing == 1) {
                    return 5;
                } else {
                    return 5;
                }
            } else {
                if (facing == 1) {
                    return 5;
                } else {
                    return 5;
                }
            }
        } else if (slot == 2) {
            if (mode == 2) {
                if (facing == 1) {
                    return 5;
                } else {
                    return 5;
                }
            } else {
                if (facing == 1) {
                    return 5;
                } else {
                    return 5;
                }
            }
        }
        return 0;
    }

    /**
     * The frame's minX offset from heroX gives the left edge.
     */
    public static int getLeftEdge() {
        return heroX + GameWorld.heroFrames[animIndex].minX;
    }

    /**
     * The right edge adds the current width, not the saved one, to the same offset.
     */
    public static int getRightEdge() {
        return heroX + getActorSize(false) + GameWorld.heroFrames[animIndex].minX;
    }
}
