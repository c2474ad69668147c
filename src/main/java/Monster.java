/*
 * Drives one enemy through idle, walking, attacking, hurt and dying behaviour, with numbers chosen
 * by kind. update runs tick at most once per distinct frame value, counting down cooldown and stun
 * first. tick ends deaths, applies the move queued on the previous tick, checks whether
 * GameLogic.heroX is within reach on the side the monster faces, then steps away, attacks or walks
 * toward the hero. phase is 0 normally, 1 while hurt and 2 while dying. takeDamage and stun are
 * called from outside, and every animation change goes through setAnimation, which copies
 * templates from GameWorld.monsterFrames.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster implements DelayTable {

   public byte kind;
   public int posX = 0;
   public int posY = 0;
   public int stunTimer;
   public int cooldown;
   public int health;
   public int phase;
   public byte firstBlock;
   public byte secondBlock;
   public byte lastFrame;
   public int hitCounter;
   /**
    * Number of respawns allowed; repeatCount counts the deaths so far.
    */
   public int maxCycles;
   public int repeatCount;
   public int baseIndex;
   /**
    * Animation index relative to baseIndex; -1 makes the first setAnimation call always copy a
    * template.
    */
   public int state;
   /**
    * Horizontal step chosen in one tick and applied at the start of the next.
    */
   public int pendingMove;
   /**
    * Bit 0x40 marks the monster as out of play; init sets 33, and leaving play clears bit 0x20.
    */
   public int flags;
   public Animation animation;
   public Animation effectAnimation;
   /**
    * Index into GameWorld.heroFrames of the hit effect being shown, or -1 for none.
    */
   public int effectIndex;
   public boolean engaged;
   public boolean drawn;
   /**
    * 1 after turning toward a hero on the right, 0 toward the left.
    */
   public int facing;
   /**
    * Reach used when the hero is to the left; farRange is used when the hero is to the right, in
    * both the range check and the hit test.
    */
   public int nearRange;
   public int farRange;
   public int prevX;
   /**
    * Step of the attack animation at which damage lands.
    */
   public int hitFrames;
   public int maxHealth;
   public byte offsetX;
   public int offsetY;
   public boolean inRange;


  public Monster() {

      this.firstBlock = -1;
      this.secondBlock = -1;
      this.lastFrame = (byte)0;
      this.offsetX = (byte)0;
      this.state = -1;
      this.effectIndex = -1;
      this.engaged = false;
      this.facing = 0;
      this.phase = 0;
   }

   /**
    * engaged is set only when the roll reaches chance and the current animation has finished.
    * While engaged, which update clears after 10 frames, each call switches to idle and returns
    * true, so tick skips the attack.
    */
   private boolean tryEngage(int chance) {
      if(GameWorld.randomUpTo(100) >= chance && !this.engaged && this.animation.finished) {
         this.engaged = true;
      }

      if(this.engaged) {
         this.setIdleAnim();
         return true;
      } else {
         return false;
      }
   }

   /**
    * frameMode 127 freezes both animations at their current step. The effect is drawn at
    * GameLogic.heroX rather than at this monster, and is dropped once it has played through.
    */
   public final void render(Graphics g, int cameraX, int cameraY, byte frameMode) {
      boolean animate = frameMode != 127;
      this.animation.looping = animate;
      if(this.effectAnimation != null) {
         this.effectAnimation.looping = animate;
      }

      // bit 0x40 marks a monster that has left play
      if((this.flags & 64) == 0) {
         int drawX = this.posX - cameraX + (this.offsetX);
         int drawY = this.posY - cameraY;
         this.animation.drawFrame(g, drawX, drawY);
         // effectIndex is set by attackPlayer on a hit and cleared here once the effect finishes,
         // or by tick when a death ends.
         if(this.effectIndex != -1) {
            int effectX = GameLogic.heroX - cameraX + this.offsetX;
            int effectY = drawY + this.offsetY;
            this.effectAnimation.drawFrame(g, effectX, effectY);
            if(this.effectAnimation.finished) {
               this.effectIndex = -1;
            }
         }
      }

   }

   /**
    * savedWidth is the first frame's width from load; width is the extent measured by the latest
    * drawFrame.
    */
   public final int getSize(boolean saved) {
      return saved?this.animation.savedWidth:this.animation.width;
   }

   public final boolean init(byte kind, short x, short y, int baseIndex) {
      this.posX = (x);
      this.posY = (y);
      this.kind = kind;
      // Sets bits 0x20 and 0x01; tick clears 0x20 and sets 0x40 when the monster leaves play.
      this.flags = 33;
      this.baseIndex = (baseIndex);
      this.setIdleAnim();
      this.maxCycles = GameWorld.randomUpTo(3);
      // Kinds not listed keep zero health, ranges and hitFrames.
      switch(this.kind) {
         default:
            return true;
         case 1:
            this.health = 50;
            this.maxHealth = 50;
            this.nearRange = 30;
            this.farRange = 45;
            this.hitFrames = 5;
            return true;
         case 9:
            this.health = 70;
            this.maxHealth = 70;
            this.nearRange = 35;
            this.farRange = 45;
            this.hitFrames = 5;
            return true;
         case 13:
            this.health = 100;
            this.maxHealth = 100;
            this.nearRange = 45;
            this.farRange = 60;
            this.hitFrames = 6;
            return true;
         case 8:
            this.health = 70;
            this.maxHealth = 70;
            this.nearRange = 18;
            this.farRange = 40;
            this.hitFrames = 4;
            return true;
         case 11:
            this.health = 80;
            this.maxHealth = 80;
            this.nearRange = 20;
            this.farRange = 30;
            this.hitFrames = 5;
            return true;
      }
   }

   /**
    * Moves posX and prevX by the step chosen on the previous tick, whatever its sign, and clears
    * it; the result is always 0.
    */
   private int applyPendingMove() {
      if(this.pendingMove > 0) {
         this.prevX += this.pendingMove;
         this.posX += this.pendingMove;
         this.pendingMove = 0;
         return 0;
      } else {
         this.prevX += this.pendingMove;
         this.posX += this.pendingMove;
         this.pendingMove = 0;
         return 0;
      }
   }

   /**
    * Damage lands only on a tick when the attack animation shows step hitFrames, and the side of
    * the hero's centre picks which reach test applies.
    */
   private void attackPlayer() {

      if(this.facing == 0) {
         if(this.kind == 1) {
            this.setAnimation(2);
         } else if(this.kind == 9) {
            this.setAnimation(2);
         } else if(this.kind == 13) {
            this.setAnimation(2);
         } else if(this.kind == 8) {
            this.setAnimation(2);
         } else if(this.kind == 11) {
            this.setAnimation(2);
         }
      } else {
         if(this.kind == 1) {
            this.setAnimation(2);
         } else if(this.kind == 9) {
            this.setAnimation(2);
         } else if(this.kind == 13) {
            this.setAnimation(2);
         } else if(this.kind == 8) {
            this.setAnimation(2);
         }

         if(this.kind == 11) {
            this.setAnimation(2);
         }
      }

      // Hero centre minus monster centre: hero centre 100, posX 80 and saved width 20 give 100 -
      // 90 = 10, so the hero is to the right.
      int dist = GameLogic.getCenterX() - (this.posX + (this.getSize(true) >> 1));
      boolean hit = false;

      if(this.animation.sequenceIndex == this.hitFrames) {
         // The effect is drawn at the top of the last drawn frame.
         this.offsetY = (this.animation.minY);


         // Hero to the left: it is hit once the monster's left edge reaches the hero's right edge,
         // and gets effect 27.
         if(dist < 0) {
            if(this.getLeftEdge() <= GameLogic.getRightEdge()) {
               hit = true;
               this.effectIndex = 27;
               this.effectAnimation = GameWorld.heroFrames[this.effectIndex].copy();

               // Damage by kind: 1 deals 10, 9 deals 15, and 13, 8 and 11 deal 20.
               if(this.kind == 1) {
                  GameLogic.takeDamage(10);
               } else if(this.kind == 9) {
                  GameLogic.takeDamage(15);
               } else if(this.kind == 13) {
                  GameLogic.takeDamage(20);
               } else if(this.kind == 8) {
                  GameLogic.takeDamage(20);
               }

               if(this.kind == 11) {
                  GameLogic.takeDamage(20);
               }
            }
         } else if(this.posX + this.farRange >= GameLogic.heroX) {
            hit = true;
            this.effectIndex = 26;
            this.effectAnimation = GameWorld.heroFrames[this.effectIndex].copy();

            if(this.kind == 1) {
               GameLogic.takeDamage(10);
            } else if(this.kind == 9) {
               GameLogic.takeDamage(15);
            } else if(this.kind == 13) {
               GameLogic.takeDamage(20);
            } else if(this.kind == 8) {
               GameLogic.takeDamage(20);
            }

            if(this.kind == 11) {
               GameLogic.takeDamage(20);
            }
         }
      }

      // Sound cue 11 plays for kinds 1, 8, 11 and 13 but not 9, and only while the hero is not
      // recovering.
      if(hit && !GameLogic.recovering) {
         if(this.kind != 1 && this.kind != 11) {
            if(this.kind == 8) {
               GameLoop.playSoundCue(11);
            } else if(this.kind == 13) {
               GameLoop.playSoundCue(11);
            }
         } else {
            GameLoop.playSoundCue(11);
         }
      }

   }

   /**
    * Runs when health reaches zero. Phase 2 blocks further damage and
    * stun until tick sees the animation finish. Animation 6 plays when direction is zero or more,
    * else 4; kind 11 always uses 4.
    */
   private void die(int direction) {

      this.phase = 2;

      if(this.kind == 1) {
         if(this.facing == 1) {
            if(direction >= 0) {
               this.setAnimation(6);
            } else {
               this.setAnimation(4);
            }
         } else if(direction >= 0) {
            this.setAnimation(6);
         } else {
            this.setAnimation(4);
         }
      } else if(this.kind == 9) {
         if(this.facing == 1) {
            if(direction >= 0) {
               this.setAnimation(6);
            } else {
               this.setAnimation(4);
            }
         } else if(direction >= 0) {
            this.setAnimation(6);
         } else {
            this.setAnimation(4);
         }
      } else if(this.kind == 13) {
         if(this.facing == 1) {
            if(direction >= 0) {
               this.setAnimation(6);
            } else {
               this.setAnimation(4);
            }
         } else if(direction >= 0) {
            this.setAnimation(6);
         } else {
            this.setAnimation(4);
         }
      } else if(this.kind == 8) {
         if(this.facing == 1) {
            if(direction >= 0) {
               this.setAnimation(6);
            } else {
               this.setAnimation(4);
            }
         } else if(direction >= 0) {
            this.setAnimation(6);
         } else {
            this.setAnimation(4);
         }
      } else if(this.kind == 11) {
         if(this.facing == 1) {
            this.setAnimation(4);
         } else {
            this.setAnimation(4);
         }
      }

      // Cleared so that tick waits for the death animation to play through, even when setAnimation
      // kept an already finished copy.
      this.animation.finished = false;
      this.inRange = false;

      // Grants half of maxHealth as energy, e.g. 50 for kind 13 with maxHealth 100.
      GameLogic.addEnergy(this.maxHealth * 50 / 100);

   }

   /**
    * Kind 14 always shows animation 0. Other kinds change nothing while in phase 1, so the hurt
    * animation keeps playing. Kind 11 idles on animation 1, the same index its walk uses.
    */
   private void setIdleAnim() {

      if(this.kind == 14) {
         this.setAnimation(0);
      } else if(this.phase != 1) {
         this.inRange = false;
         if(this.kind == 1) {
            if(this.facing == 0) {
               this.setAnimation(0);
            } else {
               this.setAnimation(0);
            }
         } else if(this.kind == 9) {
            if(this.facing == 0) {
               this.setAnimation(0);
            } else {
               this.setAnimation(0);
            }
         } else if(this.kind == 13) {
            if(this.facing == 0) {
               this.setAnimation(0);
            } else {
               this.setAnimation(0);
            }
         } else if(this.kind == 8) {
            if(this.facing == 0) {
               this.setAnimation(0);
            } else {
               this.setAnimation(0);
            }
         } else if(this.kind == 11) {
            if(this.facing == 0) {
               this.setAnimation(1);
            } else {
               this.setAnimation(1);
            }
         }
      }

   }

   /**
    * Step per tick: kinds 1 and 9 move 2, kind 13 moves 3, kind 8 moves 1. Kind 11 only plays
    * animation 1 and sets no step, so walking does not move it.
    */
   private void walkLeft() {

      if(this.kind == 1) {
         this.setAnimation(1);
         this.pendingMove = (-2);
      } else if(this.kind == 9) {
         this.setAnimation(1);
         this.pendingMove = (-2);
      }

      if(this.kind == 13) {
         this.setAnimation(1);
         this.pendingMove = (-3);
      } else if(this.kind == 8) {
         this.setAnimation(1);
         this.pendingMove = (-1);
      } else if(this.kind == 11) {
         this.setAnimation(1);
      }

   }

   /**
    * Mirror of walkLeft, with positive steps.
    */
   private void walkRight() {

      if(this.kind == 1) {
         this.setAnimation(1);
         this.pendingMove = (2);
      } else if(this.kind == 9) {
         this.setAnimation(1);
         this.pendingMove = (2);
      }

      if(this.kind == 13) {
         this.setAnimation(1);
         this.pendingMove = (3);
      } else if(this.kind == 8) {
         this.setAnimation(1);
         this.pendingMove = (1);
      } else if(this.kind == 11) {
         this.setAnimation(1);
      }

   }

   /**
    * Kinds 10 and 11 ignore it. update lowers cooldown by one per frame, so it lasts twice the
    * duration, and while it is nonzero tick makes the monster step away instead of acting.
    */
   public final void setCooldown(int duration) {

      if(this.kind != 10 && this.kind != 11) {
         this.cooldown = duration << 1;
      }

   }

   /**
    * Steps 4 per tick away from GameLogic.heroX: right when heroX is left of posX.
    */
   private void stepAway() {

      this.pendingMove = (GameLogic.heroX - this.posX < 0 ? 4 : -4);
   }

   /**
    * Respawn after a death. Kind 11 reappears beside GameLogic.heroX; the others appear at the
    * right edge of the view, clamped to worldWidth and facing 0. prevX keeps the spot before the
    * jump, and health refills.
    */
   private void reset() {

      this.engaged = false;
      this.hitCounter = 0;
      this.phase = 0;
      this.prevX = this.posX;
      if(this.kind == 11) {
         this.posX = (GameLogic.heroX + GameLogic.getActorSize(true));
      } else {
         this.posX = ((short)(GameWorld.scrollX + GameWorld.cameraWidth));
         if(this.posX >= GameWorld.worldWidth) {
            this.posX = ((short)GameWorld.worldWidth);
         }

         this.facing = 0;
      }

      this.health = this.maxHealth;
      this.inRange = false;
      // Runs with phase already 0, so the idle animation is set even if the monster was last hurt.
      this.setIdleAnim();
   }

   /**
    * Ignored while dying. Other kinds play animation 5 for duration * 4 frames, e.g. 12 frames for
    * duration 3. Kind 11 plays animation 3 with no stun time, so it keeps acting.
    */
   public final void stun(int duration) {
      if(this.phase != 2) {
         this.stunTimer = duration << 2;
         if(this.kind == 1) {
            if(this.facing == 0) {
               this.setAnimation(5);
            } else {
               this.setAnimation(5);
            }
         } else if(this.kind == 9) {
            if(this.facing == 0) {
               this.setAnimation(5);
            } else {
               this.setAnimation(5);
            }
         } else if(this.kind == 13) {
            if(this.facing == 0) {
               this.setAnimation(5);
            } else {
               this.setAnimation(5);
            }
         } else if(this.kind == 8) {
            if(this.facing == 0) {
               this.setAnimation(5);
            } else {
               this.setAnimation(5);
            }
         } else if(this.kind == 11) {
            this.stunTimer = 0;
            if(this.facing == 0) {
               this.setAnimation(3);
            } else {
               this.setAnimation(3);
            }
         }

      }
   }

   /**
    * While hurt, the current walk is kept. Otherwise the monster faces and walks toward the hero's
    * centre, and a distance of exactly 0 counts as left.
    */
   private void chooseDirection() {
      int dist = GameLogic.getCenterX() - (this.posX + (this.getSize(true) >> 1));

      if(this.phase == 1) {
         return;
      }


      if (dist > 0) {
         this.facing = 1;
         this.walkRight();
      } else {
         this.facing = 0;
         this.walkLeft();
      }


   }

   /**
    * Ignored while dying. Health always drops, but the hurt animation 3 starts only when neither
    * cooldown nor stun is running. A repeat hit does not restart animation 3, because setAnimation
    * keeps the running copy.
    */
   public final void takeDamage(int damage, int direction) {
      if(this.phase != 2) {
         this.phase = 1;
         if(this.cooldown == 0 && this.stunTimer == 0) {
            if(this.kind == 1) {
               if(this.facing == 0) {
                  this.setAnimation(3);
               } else {
                  this.setAnimation(3);
               }
            } else if(this.kind == 9) {
               if(this.facing == 0) {
                  this.setAnimation(3);
               } else {
                  this.setAnimation(3);
               }
            } else if(this.kind == 13) {
               if(this.facing == 0) {
                  this.setAnimation(3);
               } else {
                  this.setAnimation(3);
               }
            } else if(this.kind == 8) {
               if(this.facing == 0) {
                  this.setAnimation(3);
               } else {
                  this.setAnimation(3);
               }
            } else if(this.kind == 11) {
               if(this.facing == 0) {
                  this.setAnimation(3);
               } else {
                  this.setAnimation(3);
               }
            }
         }

         // Cleared so that tick keeps phase 1 until the current animation completes.
         this.animation.finished = false;
         this.health -= damage;
         if(this.health <= 0) {
            this.die(direction);
         }

      }
   }

   /**
    * Repeated calls with the same frame value do nothing, so it may be called more often than
    * frames change.
    */
   public final void update(byte frame) {

      if(this.lastFrame != frame) {
         this.lastFrame = frame;
         this.drawn = false;
         // An engagement lasts 10 frames before attacks can resume.
         if(this.engaged) {
            ++this.hitCounter;
            if(this.hitCounter >= 10) {
               this.engaged = false;
               this.hitCounter = 0;
            }
         }

         // cooldown and stunTimer stop at 0 before tick reads them.
         --this.cooldown;
         if(this.cooldown <= 0) {
            this.cooldown = 0;
         }

         --this.stunTimer;
         if(this.stunTimer <= 0) {
            this.stunTimer = 0;
         }

         this.tick();
      }
   }

   /**
    * Returns 0 on every path.
    */
   private int tick() {


      // A finished death animation ends the death: the monster respawns through reset while
      // repeatCount stays within maxCycles, then leaves play. With maxCycles 2 it respawns after
      // its first and second deaths and leaves after the third.
      if((this.animation == null || this.animation.finished) && this.phase == 2) {
         this.phase = 0;
         this.effectIndex = -1;
         ++this.repeatCount;
         if(this.repeatCount <= this.maxCycles) {
            this.reset();
         } else {
            this.cooldown = 0;
            this.stunTimer = 0;
            this.pendingMove = 0;
            this.flags |= 64;
            this.flags &= -33;
         }
      }

      // inRange is dropped whenever an animation ends and set again below while the hero is still
      // within reach.
      if(this.animation.finished) {
         this.inRange = false;
      }

      if((this.flags & 64) == 0 && this.phase != 2) {
         // Being hurt ends once the hurt animation has played through.
         if((this.animation == null || this.animation.finished) && this.phase == 1) {
            this.phase = 0;
         }

         this.applyPendingMove();
         if(this.phase != 1) {
            // Example for kind 1: a hero 25 to the left of a monster facing 0 is within nearRange
            // 30, and a hero 40 to the right of a monster facing 1 is within farRange 45.
            if(GameLogic.heroX - this.posX < 0) {
               if(Math.abs(GameLogic.heroX - this.posX) <= this.nearRange && this.facing == 0) {
                  this.inRange = true;
               }
            } else if(Math.abs(GameLogic.heroX - this.posX) <= this.farRange && this.facing == 1) {
                  this.inRange = true;
            }
         }

         // Priority: cooldown forces a retreat, a stun blocks all action, otherwise the monster
         // attacks when in range or walks toward the hero.
         if(this.cooldown != 0) {
            this.stepAway();
         } else if(this.stunTimer == 0) {
            if(this.inRange) {
               // tryEngage runs first, so it may switch to idle even when the hero is recovering
               // or mode is 3. In each of these cases no attack is made this tick.
               if(this.tryEngage(50) || GameLogic.recovering || GameLogic.mode == 3) {
                  return 0;
               }

               this.attackPlayer();
            } else {
               this.chooseDirection();
            }

         }
      } return 0;

   }

   /**
    * Both edges add the minX of the last drawn frame to posX; the right edge also adds the saved
    * width.
    */
   public final int getLeftEdge() {
      return this.posX + this.animation.minX;
   }

   public final int getRightEdge() {
      return this.posX + this.getSize(true) + this.animation.minX;
   }

   /**
    * A new copy, starting at step 0, is made only when the index changes; asking for the current
    * index keeps its playback position.
    */
   private void setAnimation(int index) {

      if(this.state != index) {
         this.animation = (GameWorld.monsterFrames[this.baseIndex + index].copy());
      }

      this.state = index;
   }
}
