/*
 * Tracks the player's side of a level in static fields. selectedIndex picks a track type and a
 * base damage, activeIndex picks which entry of Game.actors is shown, and state records the
 * current action (0 idle, 1 and 2 attacks, 4 hurt, 5 reverse, 6 forward). loadProgress and
 * saveProgress move four bytes to and from the "hsv3" record store. Input and combat calls switch
 * activeIndex to an animation for the current track type, and refreshState returns it to the idle
 * actor once that animation ends. tick advances timers, progress and scrolling, and the draw
 * methods render the positions it leaves behind.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class LevelController implements Entity {
   /**
    * Health-like value kept in 0..100 by addProgress and takeDamage; resetState sets it to 100,
    * and drawHud scales the fill bar by it.
    */
   public static int progress;
   public static int scrollX;
   public static int scrollY;
   public static int relativeX;
   public static int relativeY;
   public static int targetX;
   public static int targetY;
   /**
    * Net change applied to scrollX by the latest updateMovement call, or 0 when it did not move.
    */
   public static int scrollDelta;
   /**
    * Backward speed; updateMovement uses moveSpeed - moveDirection, so a positive result scrolls
    * forward and a negative one backward.
    */
   public static byte moveDirection;
   public static byte moveSpeed;
   /**
    * Visibility to restore on the actors after drawActor's mode 127 has hidden them.
    */
   public static boolean savedFlag = true;
   public static byte levelIndex = 0;
   public static boolean finished;
   public static int timer;
   public static int selectedIndex;
   public static int state;
   /**
    * Charge built between attacks: -5 means none, and each unconfirmed finishRound call adds one
    * up to 10, so 15 calls go from -5 to 10.
    */
   public static int chargeCount;
   /**
    * Charge captured when an attack is confirmed; updateActor adds it to the damage and picks the
    * charged partner effect when it is above zero.
    */
   public static int savedCount;
   public static int pendingA = -1;
   public static int pendingB = -1;
   /**
    * Index into Game.actors of the sprite currently standing for the player.
    */
   public static int activeIndex;
   /**
    * State for which the attack's step last succeeded, so one attack steps only once; -1 when none
    * has.
    */
   public static int lastMode = -1;
   /**
    * 1 after startForward and 0 after startReverse; selects the even (1) or odd (0) actor of each
    * idle pair.
    */
   public static int variant = 1;
   /**
    * Secondary actor drawn at targetX/targetY, or -1 when none is shown.
    */
   public static int partnerIndex = -1;
   /**
    * Layer of Game.layers drawn by drawHud, mapped from selectedIndex by updateLane.
    */
   public static int laneIndex;
   /**
    * Value tick returns; advanceLevel sets it to 2, and only resetState sets it back to 0.
    */
   public static int resultCode = 0;
   public static int[] trackTypes;
   public static int[] levelLimits;
   /**
    * Highest index nextLane can select.
    */
   public static int maxIndex;
   public static int tickCounter;
   /**
    * Enemy sprite height added to the partner's draw Y.
    */
   public static int offsetY;
   public static Image barFrameImage;
   public static Image barFillImage;
   public static Image hintImage;

   /**
    * Reads the record as levelIndex, maxIndex, selectedIndex and laneIndex, one byte each. An
    * empty store or any exception leaves the defaults from resetState.
    */
   public static void loadProgress() {
      resetState();
      try {
         RecordStore store = RecordStore.openRecordStore("hsv3", true);
         if (store.getNumRecords() != 0) {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            levelIndex = input.readByte();
            maxIndex = input.readByte();
            // Unlocked play always gets all four indices (0..3), whatever the record says.
            if (GameCanvas.unlocked) {
               maxIndex = 3;
            }

            selectedIndex = input.readByte();
            laneIndex = input.readByte();
            input.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

      // The idle actor is picked again for the loaded selectedIndex, facing forward.
      variant = 1;
      refreshState(true);
   }

   /**
    * Writes the same four bytes in the order loadProgress reads them.
    */
   public static void saveProgress() {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("hsv3", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeByte(levelIndex);
         // When unlocked, the second byte holds selectedIndex; loadProgress replaces it with 3 on
         // reading.
         if (!GameCanvas.unlocked) {
            output.writeByte(maxIndex);
         } else {
            output.writeByte(selectedIndex);
         }

         output.writeByte(selectedIndex);
         output.writeByte(laneIndex);
         byte[] data = bytes.toByteArray();
         output.close();
         // The first save adds the record, and later saves overwrite record 1, the one
         // loadProgress reads. Write errors are ignored and nothing is kept, but the store is
         // closed.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Draws the player actor at its scroll position, then any partner at the target position, both
    * made relative to the camera. For example, scrollX 120 and cameraX 40 draw at x 80.
    */
   public static void drawActor(Graphics graphics, int cameraX, int cameraY, byte mode) {
      // Mode 127 on screen 4 hides the sprites, remembering their visibility for later; a second
      // hidden frame finds them hidden already, so only a visible flag is kept.
      if (mode == 127 && GameCanvas.currentScreen == 4) {
         savedFlag |= Game.actors[activeIndex].visible;
         Game.actors[activeIndex].visible = false;
         if (partnerIndex != -1) {
            Game.actors[partnerIndex].visible = false;
         }
      } else if (!finished) {
         Game.actors[activeIndex].visible = savedFlag;
         if (partnerIndex != -1) {
            Game.actors[partnerIndex].visible = savedFlag;
         }
      }

      relativeX = scrollX - cameraX;
      relativeY = scrollY - cameraY;
      Game.actors[activeIndex].draw(graphics, relativeX, relativeY);
      if (partnerIndex != -1) {
         relativeX = targetX - cameraX;
         relativeY = targetY - cameraY;
         relativeY += offsetY;
         Game.actors[partnerIndex].draw(graphics, relativeX, relativeY);
         // A partner is dropped once its animation has finished, so each hit shows it only once.
         if (Game.actors[partnerIndex].finished) {
            partnerIndex = -1;
         }
      }
   }

   /**
    * Draws the charge hint, layer 2, the progress bar and the lane layer. Anchor 20 is
    * Graphics.TOP | LEFT.
    */
   public static void drawHud(Graphics graphics, int offset) {
      int barX = Game.layers[2].x;
      // Centres the bar frame vertically on layer 2, one pixel higher.
      int barY = (Game.layers[2].height >> 1) - (barFrameImage.getHeight() >> 1) - 1;
      int y = barY + barFrameImage.getHeight();
      if (chargeCount > 0) {
         // The clip shows chargeCount tenths of the hint; a 40 px hint at charge 5 shows 20 px.
         graphics.setClip(barX, y + hintImage.getHeight(), hintImage.getWidth() * chargeCount / 10, 255);
         graphics.drawImage(hintImage, barX, y + hintImage.getHeight(), 20);
      }

      Game.layers[2].draw(graphics, 0, 0);
      // Clears the hint clip so the frame draws in full.
      graphics.setClip(0, 0, 255, 255);
      graphics.drawImage(barFrameImage, barX, barY, 20);
      // Centres the fill inside the frame vertically.
      y = barY + (barFrameImage.getHeight() - barFillImage.getHeight()) / 2;
      // Fill width scales with progress; a 60 px fill at progress 33 shows 19 px.
      graphics.setClip(barX, y, barFillImage.getWidth() * progress / 100, 255);
      if (!finished) {
         graphics.drawImage(barFillImage, barX, y, 20);
      }

      // Shifts the lane layer by its own x, so it lands at offset.
      y = offset - Game.layers[laneIndex].x;
      Game.layers[laneIndex].draw(graphics, y, 0);
   }

   /**
    * Type 4 moves to the next level. Other events while walking (state 5 or 6) open one more index
    * if play is locked, select it and restart the walk in the same direction, returning 1. For
    * example, maxIndex 1 becomes 2, selectedIndex 2 and laneIndex 3.
    */
   public static int handleInput(InputEvent event) {
      if (event.type != 4) {
         if (state == 5 || state == 6) {
            event.consumed = false;
            if (!GameCanvas.unlocked) {
               ++maxIndex;
               selectedIndex = maxIndex;
            }

            updateLane();
            if (state == 5) {
               startReverse();
            } else if (state == 6) {
               startForward();
            }

            return 1;
         }
      } else {
         advanceLevel((byte) -1);
      }

      return 0;
   }

   /**
    * Cycles selectedIndex through 0..maxIndex, wrapping; with maxIndex 2, index 2 goes to 0.
    * Ignored while the completion animation runs.
    */
   public static void nextLane() {
      if (!finished) {
         ++selectedIndex;
         if (selectedIndex > maxIndex) {
            selectedIndex = 0;
         }

         updateLane();
         refreshState(true);
      }

   }

   /**
    * Maps index 0, 1, 2 and 3 to layer 0, 1, 3 and 4; any other index keeps the current lane.
    */
   private static void updateLane() {
      if (selectedIndex == 0) {
         laneIndex = 0;
      } else if (selectedIndex == 0) {
         laneIndex = 0;
      } else if (selectedIndex == 1) {
         laneIndex = 1;
      } else if (selectedIndex == 2) {
         laneIndex = 3;
      } else {
         if (selectedIndex != 3) {
            return;
         }

         laneIndex = 4;
      }

   }

   /**
    * Gives the animation frame at which an attack makes its active step, by selectedIndex and
    * whether the attack is state 2. Index 0 gives 4 only in state 2 with variant 1, index 2 gives
    * 5 in state 2 and 7 otherwise, index 3 gives 4 or 7 the same way, and indices outside 0..3
    * give 0.
    */
   private static int getTrackCode() {
      if (selectedIndex == 0) {
         if (state == 2) {
            if (variant == 1) {
               return 4;
            } else {
               return 5;
            }
         } else if (variant == 1) {
            return 5;
         } else {
            return 5;
         }
      } else if (selectedIndex == 1) {
         if (state == 2) {
            if (variant == 1) {
               return 5;
            } else {
               return 5;
            }
         } else if (variant == 1) {
            return 5;
         } else {
            return 5;
         }
      } else if (selectedIndex == 2) {
         if (state == 2) {
            if (variant == 1) {
               return 5;
            } else {
               return 5;
            }
         } else if (variant == 1) {
            return 7;
         } else {
            return 7;
         }
      } else if (selectedIndex == 3) {
         if (state == 2) {
            if (variant == 1) {
               return 4;
            } else {
               return 4;
            }
         } else if (variant == 1) {
            return 7;
         } else {
            return 7;
         }
      } else {
         return 0;
      }
   }

   /**
    * Hits an enemy and returns 1, or returns 0 during states 2 and 3 against enemy types 8 and 11.
    * The damage is the base for the index plus savedCount, plus 70% in state 1, 1 in state 3, and
    * 150 when unlocked. Index 1 with charge 6 gives 21, then 35 in state 1.
    */
   public static int updateActor(Enemy enemy) {
      if ((state == 2 || state == 3) && (enemy.type == 8 || enemy.type == 11)) {
         return 0;
      } else {
         int damage = levelLimits[selectedIndex];
         if (savedCount > 0) {
            damage += savedCount;
            // Charged hits use partners 8 or 9, uncharged ones 10 or 11, chosen by variant.
            partnerIndex = variant == 1 ? 8 : 9;
            if (state == 2) {
               enemy.setCooldown(savedCount);
            } else if (state == 1) {
               enemy.startHurt(savedCount);
            }
         } else {
            partnerIndex = variant == 1 ? 10 : 11;
         }

         if (state == 1) {
            damage += damage * 70 / 100;
         }

         if (state == 3) {
            damage = 1;
         }

         if (GameCanvas.unlocked) {
            damage = 150;
         }

         // The hit position and enemy height place the partner drawn by drawActor.
         targetX = enemy.posX;
         targetY = enemy.posY;
         offsetY = enemy.sprite.h;
         enemy.takeHit(damage, savedCount);
         return 1;
      }
   }

   /**
    * Until confirm is pressed, each call adds charge and returns the actor to idle. On confirm it
    * sets state 2, shows screen 4 to 7 for the track type and switches the idle actor to its
    * state-2 attack. Ignored while finished or hurt.
    */
   public static void finishRoundAlt() {
      if (!finished && state != 4) {
         if (!Input.confirmPressed && chargeCount < 10) {
            ++chargeCount;
         }

         resetMovement();
         if (Input.confirmPressed) {
            state = 2;
            if (trackTypes[selectedIndex] == 0) {
               GameCanvas.setScreen(4);
               if (activeIndex == 0) {
                  activeIndex = 4;
               } else if (activeIndex == 1) {
                  activeIndex = 5;
               }

               // A -5 count means nothing was charged since the last attack, so the previous
               // savedCount is kept.
               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            } else if (trackTypes[selectedIndex] == 1) {
               GameCanvas.setScreen(5);
               if (activeIndex == 16) {
                  activeIndex = 20;
               } else if (activeIndex == 17) {
                  activeIndex = 21;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            } else if (trackTypes[selectedIndex] == 2) {
               GameCanvas.setScreen(6);
               if (activeIndex == 24) {
                  activeIndex = 28;
               } else if (activeIndex == 25) {
                  activeIndex = 29;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            } else {
               // For a track type outside 0..3, state is already 2, but the actor is left as it
               // is.
               if (trackTypes[selectedIndex] != 3) {
                  return;
               }

               GameCanvas.setScreen(7);
               if (activeIndex == 40) {
                  activeIndex = 46;
               } else if (activeIndex == 41) {
                  activeIndex = 51;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            }

            // Clearing finished keeps refreshState from leaving the attack before it has played.
            Game.actors[activeIndex].finished = false;
         }
      }

   }

   /**
    * Works as finishRoundAlt, but sets state 1 and uses the state-1 attack actors, such as 0 to 6
    * and 1 to 7.
    */
   public static void finishRoundWin() {
      if (!finished && state != 4) {
         if (!Input.confirmPressed && chargeCount < 10) {
            ++chargeCount;
         }

         resetMovement();
         if (Input.confirmPressed) {
            state = 1;
            if (trackTypes[selectedIndex] == 0) {
               GameCanvas.setScreen(4);
               if (activeIndex == 0) {
                  activeIndex = 6;
               } else if (activeIndex == 1) {
                  activeIndex = 7;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            } else if (trackTypes[selectedIndex] == 1) {
               GameCanvas.setScreen(5);
               if (activeIndex == 16) {
                  activeIndex = 22;
               } else if (activeIndex == 17) {
                  activeIndex = 23;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            } else if (trackTypes[selectedIndex] == 2) {
               GameCanvas.setScreen(6);
               if (activeIndex == 24) {
                  activeIndex = 30;
               } else if (activeIndex == 25) {
                  activeIndex = 31;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            } else {
               if (trackTypes[selectedIndex] != 3) {
                  return;
               }

               GameCanvas.setScreen(7);
               if (activeIndex == 40) {
                  activeIndex = 44;
               } else if (activeIndex == 41) {
                  activeIndex = 45;
               }

               if (chargeCount != -5) {
                  savedCount = chargeCount;
               }

               chargeCount = -5;
            }

            Game.actors[activeIndex].finished = false;
         }
      }

   }

   /**
    * Stops all motion while a state 1 or 2 attack is still playing, while hurt, or during
    * completion. Otherwise it starts the reverse walk: the track's walking actor, variant 0 and
    * moveDirection 2, so the step is -2.
    */
   public static void startReverse() {
      if ((state == 1 || state == 2) && !Game.actors[activeIndex].finished || state == 4 || finished) {
         moveDirection = moveSpeed = 0;
      } else {
         state = 5;
         chargeCount = -5;
         if (trackTypes[selectedIndex] == 0) {
            activeIndex = 3;
         } else if (trackTypes[selectedIndex] == 1) {
            activeIndex = 19;
         } else if (trackTypes[selectedIndex] == 2) {
            activeIndex = 27;
         } else if (trackTypes[selectedIndex] == 3) {
            activeIndex = 43;
         }

         variant = 0;
         moveDirection = 2;
         moveSpeed = 0;
      }

   }

   /**
    * Mirror of startReverse: moveSpeed 2 makes the step +2 and variant becomes 1.
    */
   public static void startForward() {
      if ((state == 1 || state == 2) && !Game.actors[activeIndex].finished || state == 4 || finished) {
         moveDirection = moveSpeed = 0;
      } else {
         state = 6;
         chargeCount = -5;
         if (trackTypes[selectedIndex] == 0) {
            activeIndex = 2;
         } else if (trackTypes[selectedIndex] == 1) {
            activeIndex = 18;
         } else if (trackTypes[selectedIndex] == 2) {
            activeIndex = 26;
         } else if (trackTypes[selectedIndex] == 3) {
            activeIndex = 42;
         }

         variant = 1;
         moveDirection = 0;
         moveSpeed = 2;
      }

   }

   /**
    * Starts the completion animation, chosen by variant and track type, with a 50-tick timer.
    * Frame 0 lets updateMovement notice when it reaches its last frame.
    */
   private static void beginCompletion() {
      GameCanvas.setScreen(2);
      if (variant == 0) {
         if (trackTypes[selectedIndex] == 0) {
            activeIndex = 14;
         } else if (trackTypes[selectedIndex] == 1) {
            activeIndex = 36;
         } else if (trackTypes[selectedIndex] == 2) {
            activeIndex = 38;
         } else if (trackTypes[selectedIndex] == 3) {
            activeIndex = 50;
         }
      } else if (trackTypes[selectedIndex] == 0) {
         activeIndex = 15;
      } else if (trackTypes[selectedIndex] == 1) {
         activeIndex = 37;
      } else if (trackTypes[selectedIndex] == 2) {
         activeIndex = 39;
      } else if (trackTypes[selectedIndex] == 3) {
         activeIndex = 49;
      }

      timer = 50;
      finished = true;
      Game.actors[activeIndex].finished = false;
      Game.actors[activeIndex].visible = true;
      Game.actors[activeIndex].frame = 0;
   }

   /**
    * Unless an attack is playing (state 1 or 2), the player enters the hurt state 4 and loses the
    * current and saved charge. The amount is taken from progress in every case. Progress 10 and
    * amount 15 give -5, which starts completion and sets progress to 0.
    */
   public static void takeDamage(int amount) {
      if (state != 1 && state != 2) {
         state = 4;
         chargeCount = -5;
         savedCount = 0;
         if (variant == 0) {
            if (trackTypes[selectedIndex] == 0) {
               activeIndex = 13;
            } else if (trackTypes[selectedIndex] == 1) {
               activeIndex = 33;
            } else if (trackTypes[selectedIndex] == 2) {
               activeIndex = 35;
            } else if (trackTypes[selectedIndex] == 3) {
               activeIndex = 48;
            }
         } else if (trackTypes[selectedIndex] == 0) {
            activeIndex = 12;
         } else if (trackTypes[selectedIndex] == 1) {
            activeIndex = 32;
         } else if (trackTypes[selectedIndex] == 2) {
            activeIndex = 34;
         } else if (trackTypes[selectedIndex] == 3) {
            activeIndex = 47;
         }

         Game.actors[activeIndex].finished = false;
      }

      progress -= amount;
      if (progress <= 0) {
         beginCompletion();
         progress = 0;
      }

   }

   /**
    * Caps at 100; there is no lower clamp, so negative amounts can take it below 0.
    */
   public static void addProgress(int amount) {
      progress += amount;
      if (progress >= 100) {
         progress = 100;
      }

   }

   /**
    * Does nothing once every level is cleared.
    */
   public static void advanceLevel(byte level) {
      if (!Game.allCleared) {
         pendingB = pendingA = -1;
         // -1 moves on to the next level, any other value jumps to that level
         if (level == -1) {
            ++levelIndex;
         } else {
            levelIndex = level;
         }

         // Going past the last level plays sound 3, shows screen 3 and sets allCleared. Otherwise
         // it plays sound 1, shows screen 1 and makes tick return 2.
         if (levelIndex >= Game.levelCount) {
            GameCanvas.sound.play(new int[]{3});
            GameCanvas.setScreen(3, -1);
            Game.allCleared = true;
         } else {
            GameCanvas.sound.play(new int[]{1});
            GameCanvas.setScreen(1);
            resultCode = 2;
         }

         // The 1.5-second sleep blocks whichever thread called this.
         if (Settings.delayEnabled) {
            try {
               Thread.sleep(1500L);
            } catch (InterruptedException e) {
            }
         }

      }
   }

   /**
    * Restores level-start defaults: four track types, base damage 10 to 25, no charge and full
    * progress. state, variant and activeIndex are left for refreshState.
    */
   public static void resetState() {
      scrollDelta = scrollY = scrollX = 0;
      moveSpeed = 0;
      moveDirection = 0;
      resultCode = 0;
      levelIndex = 0;
      trackTypes = new int[4];
      levelLimits = new int[4];
      maxIndex = 0;
      if (GameCanvas.unlocked) {
         maxIndex = 3;
      }

      trackTypes[0] = 0;
      trackTypes[1] = 1;
      trackTypes[2] = 2;
      trackTypes[3] = 3;
      levelLimits[0] = 10;
      levelLimits[1] = 15;
      levelLimits[2] = 20;
      levelLimits[3] = 25;
      selectedIndex = 0;
      laneIndex = 0;
      chargeCount = -5;
      progress = 100;
   }

   /**
    * Stops movement and returns the actor to idle where refreshState allows it; has no effect
    * while hurt.
    */
   public static void resetMovement() {
      if (state != 4) {
         refreshState(false);
         moveSpeed = 0;
         moveDirection = 0;
      }

   }

   /**
    * Treats any nonzero result from Game.moveActor as a successful step.
    */
   private static boolean tryStep(int position, int extent, boolean active, boolean check) {
      return Game.moveActor(position, extent, active, check) != 0;
   }

   /**
    * With reset, it picks the idle actor for the track type (variant 0 gives the odd one, such as
    * 1 or 17) and sets state 0. Without reset, walking actors go straight back to idle (2 to 0, 3
    * to 1). Attack actors go back only once finished (4 or 6 to 0, 5 or 7 to 1), with the same
    * pattern on the other tracks.
    */
   public static void refreshState(boolean reset) {
      int previousIndex = activeIndex;
      if (reset) {
         if (trackTypes[selectedIndex] == 0) {
            activeIndex = variant == 0 ? 1 : 0;
         } else if (trackTypes[selectedIndex] == 1) {
            activeIndex = variant == 0 ? 17 : 16;
         } else if (trackTypes[selectedIndex] == 2) {
            activeIndex = variant == 0 ? 25 : 24;
         } else if (trackTypes[selectedIndex] == 3) {
            activeIndex = variant == 0 ? 41 : 40;
         }

         state = 0;
         return;
      }

      if (trackTypes[selectedIndex] == 0) {
         if (activeIndex == 2) {
            activeIndex = 0;
         } else if (activeIndex == 3) {
            activeIndex = 1;
         } else if (Game.actors[activeIndex].finished) {
            if (activeIndex != 4 && activeIndex != 6) {
               if (activeIndex == 5 || activeIndex == 7) {
                  activeIndex = 1;
               }
            } else {
               activeIndex = 0;
            }
         }
      } else if (trackTypes[selectedIndex] == 1) {
         if (activeIndex == 18) {
            activeIndex = 16;
         } else if (activeIndex == 19) {
            activeIndex = 17;
         } else if (Game.actors[activeIndex].finished) {
            if (activeIndex != 20 && activeIndex != 22) {
               if (activeIndex == 21 || activeIndex == 23) {
                  activeIndex = 17;
               }
            } else {
               activeIndex = 16;
            }
         }
      } else if (trackTypes[selectedIndex] == 2) {
         if (activeIndex == 26) {
            activeIndex = 24;
         } else if (activeIndex == 27) {
            activeIndex = 25;
         } else if (Game.actors[activeIndex].finished) {
            if (activeIndex != 28 && activeIndex != 30) {
               if (activeIndex == 29 || activeIndex == 31) {
                  activeIndex = 25;
               }
            } else {
               activeIndex = 24;
            }
         }
      } else if (trackTypes[selectedIndex] == 3) {
         // Track 3 uses its own numbers: 42 to 40 and 43 to 41 at once, and after finishing, 44 or
         // 46 to 40 and 45 or 51 to 41.
         if (activeIndex == 42) {
            activeIndex = 40;
         } else if (activeIndex != 43) {
            if (Game.actors[activeIndex].finished) {
               if (activeIndex == 46 || activeIndex == 44) {
                  activeIndex = 40;
               } else if (activeIndex == 51 || activeIndex == 45) {
                  activeIndex = 41;
               }
            }
         } else {
            activeIndex = 41;
         }
      }

      // Any change of actor clears lastMode and state, so the next attack can step again.
      if (previousIndex != activeIndex) {
         lastMode = -1;
         state = 0;
      }

   }

   /**
    * Counts timer down to 0 and adds 5 progress every 50 calls, then moves the actor and returns
    * resultCode.
    */
   public static int tick() {
      --timer;
      if (timer <= 0) {
         timer = 0;
      }

      ++tickCounter;
      if (tickCounter >= 50) {
         tickCounter = 0;
         addProgress(5);
      }

      updateMovement();
      if (resultCode != 0) {
         return resultCode;
      }
      return 0;
   }

   private static void updateMovement() {
      // Ends the level when walking forward brings scrollX plus extent to trackLength - 5, or to
      // trackLength - 50 on the last level. With trackLength 1000 and extent 40, scrollX 955 ends
      // a forward walk and scrollX 910 ends the last level.
      if ((state != 6 || scrollX + getActorExtent(false) < Game.trackLength - 5) && (levelIndex != Game.levelCount - 1 || scrollX + getActorExtent(false) < Game.trackLength - 50)) {
         // During completion, once the animation is on its last frame the actor is hidden until
         // timer runs out.
         if (!finished || Game.actors[activeIndex].frame != Game.actors[activeIndex].frames.length - 1 || timer <= 0) {
            // After completion, the player restarts the track facing forward with progress 33.
            if (finished && timer <= 0) {
               finished = false;
               variant = 1;
               refreshState(true);
               progress = 33;
               Game.restartTrack();
               savedFlag = true;
            }

            // The hurt state ends when its animation has finished.
            if (state == 4 && Game.actors[activeIndex].finished) {
               refreshState(true);
            }

            scrollDelta = 0;
            int extent = getActorExtent(false);
            int step = moveSpeed - moveDirection;
            // An attack steps actively once, on its contact frame, until refreshState clears
            // lastMode; state 3 steps actively on every call.
            if (Game.actors[activeIndex].frame == getTrackCode() && lastMode != state && (state == 1 || state == 2) || state == 3) {
               if (tryStep(scrollX, extent, true, true)) {
                  lastMode = state;
               }
            } else {
               tryStep(scrollX, extent, false, true);
            }

            // Forward movement stops short of trackLength minus the actor width, and backward
            // movement stops before scrollX would reach 0; scrollX 2 with moveDirection 2 does not
            // move.
            if (step > 0) {
               if (scrollX + moveSpeed >= Game.trackLength - getActorExtent(true)) {
                  return;
               }

               scrollDelta += moveSpeed;
               scrollX += moveSpeed;
            } else {
               if (step >= 0 || scrollX - moveDirection <= 0) {
                  return;
               }

               scrollDelta -= moveDirection;
               scrollX -= moveDirection;
            }
         } else {
            Game.actors[activeIndex].visible = false;
         }
      } else {
         advanceLevel((byte) -1);
      }

   }

   public static int getActorX() {
      return scrollX + Game.actors[activeIndex].anchorX;
   }

   public static int getActorRight() {
      return scrollX + getActorExtent(false) + Game.actors[activeIndex].anchorX;
   }

   public static int getCenterX() {
      return scrollX + (getActorExtent(true) >> 1);
   }

   /**
    * Passing true gives the actor's width; passing false gives its x field, which the edge checks
    * use as its extent.
    */
   public static int getActorExtent(boolean width) {
      return width ? Game.actors[activeIndex].width : Game.actors[activeIndex].x;
   }
}
