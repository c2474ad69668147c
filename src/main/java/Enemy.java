/*
 * Holds one enemy's state and behaviour: spawn fills per-type stats, setDirection runs one tick
 * each time its byte changes, and render draws the current animation frame plus any hit effect. A
 * tick counts down the timers, then update resolves a finished death (respawn or permanent
 * removal), applies the move chosen on the previous tick, tests whether LevelController.scrollX is
 * within reach, and then either pushes away, attacks, or walks. The field state is 0 for normal, 1
 * while a hit plays and 2 while dying, and it gates most methods. Every animation change goes
 * through setAnim, which picks from Game.animTemplates at spriteBase plus a per-type index.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
  implements Entity
{
  /**
   * Last byte given to setDirection; a tick runs only when a different value arrives.
   */
  public byte direction;
  public byte drawOffsetX;
  public boolean moved;
  /**
   * Signed horizontal step chosen in one tick and added to posX and startX by applyMove at the
   * start of the next live tick, then cleared.
   */
  public int pendingMove;
  
  public int posX = 0;
  public int posY = 0;
  /**
   * Receives the same steps as posX; respawn resets it to the position held before relocating.
   */
  public int startX;
  
  /**
   * Once set by tryKnockDown it blocks attacks until ten ticks have counted it off in
   * setDirection.
   */
  public boolean knockedDown;
  /**
   * Reach used when scrollX is to the right and facing is 1, and also the strike reach in
   * chooseAction.
   */
  public int rangeFront;
  /**
   * Reach used when scrollX is to the left and facing is 0.
   */
  public int rangeBack;
  public int maxHealth;
  
  public byte prevAnim = -1;
  public byte prevFacing = -1;
  
  /**
   * 0 normal, 1 taking a hit, 2 dying; set by takeHit and startDeath and reset in update.
   */
  public int state;
  
  /**
   * Ticks of stun, set to four times the startHurt argument; while non-zero no attack or walk is
   * chosen.
   */
  public int stunTimer;
  
  /**
   * Ticks during which steerTowardPlayer overrides all other decisions; set to twice the
   * startCooldown argument.
   */
  public int cooldown;
  /**
   * Respawns used so far; compared against maxRetries when a death animation ends.
   */
  public int retryCount;
  public int maxRetries;
  /**
   * Bit flags; spawn sets 33 (0x20 and 0x01), and running out of respawns sets 0x40 and clears
   * 0x20, after which render and update do nothing.
   */
  public int statusFlags;
  /**
   * Frame of the attack animation on which chooseAction checks reach and deals damage.
   */
  public int hitFrame;
  /**
   * Ticks counted while knocked down; reset at 10.
   */
  public int hitCount;
  public Actor sprite;
  /**
   * Starts at -1 so the first setAnim call always copies a template.
   */
  public int animIndex;
  
  public int facing;
  public boolean playerInRange;
  /**
   * Index into Game.effectTemplates of the effect being shown, or -1 for none.
   */
  public int effectIndex;
  
  public Actor effectSprite;
  
  /**
   * Vertical offset of the effect from the enemy's draw y, fixed when the strike lands.
   */
  public int effectYOffset;
  
  public int health;
  
  public byte type;
  /**
   * Start of this enemy's block in Game.animTemplates; setAnim adds its index to it.
   */
  public int spriteBase;
  /**
   * Set when a death came with a positive second argument; draws the shared spark and clears on
   * respawn.
   */
  public boolean sparked;
  
  public Enemy()
  {
    this.direction = 0;
    this.drawOffsetX = 0;
    this.animIndex = -1;
    this.effectIndex = -1;
    this.knockedDown = false;
    this.facing = 0;
    this.state = 0;
  }
  
  /**
   * True returns the sprite's box width used for positions and centres; false returns the frame
   * width.
   */
  public final int getWidth(boolean paramBoolean)
  {
    if (paramBoolean) {
      return this.sprite.boxWidth;
    }
    return this.sprite.frameWidth;
  }
  
  /**
   * Always returns true; types other than the eight listed keep health, ranges and hitFrame at
   * zero. updateIdleAnim runs while facing is still 0, so the enemy starts with its facing-0 idle
   * (anim 0 for type 14).
   */
  public final boolean spawn(byte paramByte, short paramShort1, short paramShort2, int paramInt)
  {
    this.posX = paramShort1;
    this.posY = paramShort2;
    this.type = paramByte;
    this.statusFlags = 33;
    this.spriteBase = paramInt;
    
    updateIdleAnim();
    
    this.maxRetries = Game.random(3);
    if (this.type == 1)
    {
      this.health = 50;
      this.maxHealth = 50;
      this.rangeBack = 70;
      this.rangeFront = 80;
      this.hitFrame = 6;
      return true;
    }
    if (this.type == 7)
    {
      this.health = 70;
      this.maxHealth = 70;
      this.rangeBack = 60;
      this.rangeFront = 55;
      this.hitFrame = 4;
      return true;
    }
    if (this.type == 9)
    {
      this.health = 70;
      this.maxHealth = 70;
      this.rangeBack = 80;
      this.rangeFront = 60;
      this.hitFrame = 7;
      return true;
    }
    if (this.type == 12)
    {
      this.health = 90;
      this.maxHealth = 90;
      this.rangeBack = 50;
      this.rangeFront = 50;
      this.hitFrame = 7;
      return true;
    }
    if (this.type == 13)
    {
      this.health = 100;
      this.maxHealth = 100;
      this.rangeBack = 140;
      this.rangeFront = 80;
      this.hitFrame = 7;
      return true;
    }
    if (this.type == 8)
    {
      this.health = 70;
      this.maxHealth = 70;
      this.rangeBack = 50;
      this.rangeFront = 50;
      this.hitFrame = 3;
      return true;
    }
    if (this.type == 10)
    {
      this.health = 120;
      this.maxHealth = 120;
      this.rangeBack = 60;
      this.rangeFront = 20;
      this.hitFrame = 4;
      return true;
    }
    if (this.type == 11)
    {
      this.health = 80;
      this.maxHealth = 80;
      this.rangeBack = 40;
      this.rangeFront = 40;
      this.hitFrame = 3;
      return true;
    }
    return true;
  }
  
  /**
   * paramInt1 and paramInt2 are the view origin subtracted from the world position; for posX 300,
   * view x 120 and drawOffsetX 0 the sprite is drawn at x 180. A byte of 127 hides both sprites
   * but the rest still runs.
   */
  public final void render(Graphics paramGraphics, int paramInt1, int paramInt2, byte paramByte)
  {
    boolean bool = paramByte != 127;
    this.sprite.visible = bool;
    if (this.effectSprite != null) {
      this.effectSprite.visible = bool;
    }
    if ((this.statusFlags & 0x40) != 0) {
      return;
    }
    int drawX = this.posX - paramInt1 + this.drawOffsetX;
    int drawY = this.posY - paramInt2;
    // The spark is drawn first so it sits behind the body; type 11 never shows it.
    if ((this.sparked) && (Game.hitSparks != null) && (this.type != 11)) {
      Game.hitSparks[0].draw(paramGraphics, drawX, drawY);
    }
    this.sprite.draw(paramGraphics, drawX, drawY);
    if (this.effectIndex != -1)
    {
      // The effect's x comes from scrollX, not from the enemy, so it appears at the struck
      // position; once its animation finishes the effect is dropped.
      int effectX = LevelController.scrollX - paramInt1 + this.drawOffsetX;
      int effectY = drawY + this.effectYOffset;
      this.effectSprite.draw(paramGraphics, effectX, effectY);
      if (this.effectSprite.finished) {
        this.effectIndex = -1;
      }
    }
  }
  
  public final int getSpriteX()
  {
    // Left edge of the visible box, used in chooseAction's left-side reach test.
    return this.posX + this.sprite.offsetX;
  }
  
  public final int getRightX()
  {
    return this.posX + getWidth(true) + this.sprite.offsetX;
  }
  
  /**
   * Midpoint of the box without the sprite offset; posX 100 with box width 40 gives 120.
   */
  private int getCenterX()
  {
    return this.posX + (getWidth(true) >> 1);
  }
  
  /**
   * A roll of Game.random(100) at or above the threshold knocks the enemy down, but only when the
   * current animation has finished. While knocked down it returns true every call and resets to
   * idle, so update skips the attack.
   */
  private boolean tryKnockDown(int paramInt)
  {
    if ((Game.random(100) >= paramInt) && (!this.knockedDown) && (this.sprite.finished)) {
      this.knockedDown = true;
    }
    if (this.knockedDown)
    {
      updateIdleAnim();
      return true;
    }
    return false;
  }
  
  /**
   * Types 10 and 11 ignore cooldowns; for others an argument of 6 gives 12 ticks.
   */
  public final void startCooldown(int paramInt)
  {
    if ((this.type != 10) && (this.type != 11)) {
      this.cooldown = (paramInt << 1);
    }
  }
  
  /**
   * paramInt1 is damage and paramInt2 is passed on to startDeath. Types 8 and 10 map facing to
   * their hit animations the other way round from the rest.
   */
  public final void takeHit(int paramInt1, int paramInt2)
  {
    if (this.state == 2) {
      return;
    }
    // State 1 blocks updateIdleAnim and decideMove until update sees the sprite finished.
    this.state = 1;
    // the hit animation only plays while no cooldown or stun is running
    if ((this.cooldown == 0) && (this.stunTimer == 0))
    {
      if (this.type == 1)
      {
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
      else if (this.type == 7)
      {
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
      else if (this.type == 9)
      {
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
      else if (this.type == 12)
      {
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
      else if (this.type == 13)
      {
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
      else if (this.type == 8)
      {
        if (this.facing == 0) {
          setAnim(6);
        } else {
          setAnim(7);
        }
      }
      else if (this.type == 10)
      {
        if (this.facing == 0) {
          setAnim(5);
        } else {
          setAnim(4);
        }
      }
      else if (this.type == 11) {
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
    }
    // Cleared so state 1 lasts until the sprite reports finished again, even if no new animation
    // was set.
    this.sprite.finished = false;
    this.health -= paramInt1;
    // Any damage that takes health to zero or below starts death, e.g. 50 health hit for 60 ends
    // at -10.
    if (this.health <= 0) {
      startDeath(paramInt2);
    }
  }
  
  /**
   * The argument's sign picks the death animation: zero or more uses 12/13, negative uses 8/9,
   * with 12 while facing 1. Type 12 swaps 8 and 9, type 10 uses 10/11 and 6/7, and type 11 ignores
   * the sign. Only a positive value restarts the shared spark at frame 0.
   */
  private void startDeath(int paramInt)
  {
    this.state = 2;
    if ((paramInt > 0) && (Game.hitSparks != null))
    {
      Game.hitSparks[0].frame = 0;
      this.sparked = true;
    }
    if (this.type == 1)
    {
      if (this.facing == 1) {
        if (paramInt >= 0) {
          setAnim(12);
        } else {
          setAnim(8);
        }
      } else if (paramInt >= 0) {
        setAnim(13);
      } else {
        setAnim(9);
      }
    }
    else if (this.type == 7)
    {
      if (this.facing == 1) {
        if (paramInt >= 0) {
          setAnim(12);
        } else {
          setAnim(8);
        }
      } else if (paramInt >= 0) {
        setAnim(13);
      } else {
        setAnim(9);
      }
    }
    else if (this.type == 9)
    {
      if (this.facing == 1) {
        if (paramInt >= 0) {
          setAnim(12);
        } else {
          setAnim(8);
        }
      } else if (paramInt >= 0) {
        setAnim(13);
      } else {
        setAnim(9);
      }
    }
    else if (this.type == 12)
    {
      if (this.facing == 1) {
        if (paramInt >= 0) {
          setAnim(12);
        } else {
          setAnim(9);
        }
      } else if (paramInt >= 0) {
        setAnim(13);
      } else {
        setAnim(8);
      }
    }
    else if (this.type == 13)
    {
      if (this.facing == 1) {
        if (paramInt >= 0) {
          setAnim(12);
        } else {
          setAnim(8);
        }
      } else if (paramInt >= 0) {
        setAnim(13);
      } else {
        setAnim(9);
      }
    }
    else
    {
      if (this.type == 8)
      {
        if (this.facing == 1) {
          if (paramInt >= 0) {
            setAnim(12);
          } else {
            setAnim(8);
          }
        } else if (paramInt >= 0) {
          setAnim(13);
        } else {
          setAnim(9);
        }
        this.sprite.finished = false;
        this.playerInRange = false;
        // Progress awarded is half of maxHealth, e.g. 70 gives 35; this branch ends early but does
        // the same steps as the shared tail.
        LevelController.addProgress(this.maxHealth * 50 / 100);
        return;
      }
      if (this.type == 10)
      {
        if (this.facing == 1) {
          if (paramInt >= 0) {
            setAnim(10);
          } else {
            setAnim(6);
          }
        } else if (paramInt >= 0) {
          setAnim(11);
        } else {
          setAnim(7);
        }
      }
      else if (this.type == 11) {
        if (this.facing == 1) {
          setAnim(9);
        } else {
          setAnim(8);
        }
      }
    }
    this.sprite.finished = false;
    this.playerInRange = false;
    LevelController.addProgress(this.maxHealth * 50 / 100);
  }
  
  /**
   * Stun lasts four ticks per unit, so 5 gives 20; dying enemies ignore it.
   */
  public final void startHurt(int paramInt)
  {
    if (this.state == 2) {
      return;
    }
    this.stunTimer = (paramInt << 2);
    if (this.type == 1)
    {
      if (this.facing == 0) {
        setAnim(11);
      } else {
        setAnim(10);
      }
    }
    else if (this.type == 7)
    {
      if (this.facing == 0) {
        setAnim(11);
      } else {
        setAnim(10);
      }
    }
    else if (this.type == 9)
    {
      if (this.facing == 0) {
        setAnim(11);
      } else {
        setAnim(10);
      }
    }
    else if (this.type == 12)
    {
      if (this.facing == 0) {
        setAnim(11);
      } else {
        setAnim(10);
      }
    }
    else if (this.type == 13)
    {
      if (this.facing == 0) {
        setAnim(11);
      } else {
        setAnim(10);
      }
    }
    else
    {
      if (this.type == 8)
      {
        if (this.facing == 0) {
          setAnim(11);
        } else {
          setAnim(10);
        }
        return;
      }
      if (this.type == 10)
      {
        if (this.facing == 0) {
          setAnim(9);
        } else {
          setAnim(8);
        }
      }
      else if (this.type == 11)
      {
        // Type 11 only plays the hurt animation and is never stunned.
        this.stunTimer = 0;
        if (this.facing == 0) {
          setAnim(7);
        } else {
          setAnim(6);
        }
      }
    }
  }
  
  /**
   * Ticks are driven by changes of this byte; repeating a value does nothing. Cooldown and stun
   * drop by one per tick and stop at zero.
   */
  public final void setDirection(byte paramByte)
  {
    if (this.direction != paramByte)
    {
      this.direction = paramByte;
      this.moved = false;
      if (this.knockedDown)
      {
        this.hitCount += 1;
        if (this.hitCount >= 10)
        {
          this.knockedDown = false;
          this.hitCount = 0;
        }
      }
      this.cooldown -= 1;
      if (this.cooldown <= 0) {
        this.cooldown = 0;
      }
      this.stunTimer -= 1;
      if (this.stunTimer <= 0) {
        this.stunTimer = 0;
      }
      update();
    }
  }
  
  /**
   * Always returns 0. Order matters: death is resolved before the early return so a finished death
   * animation can respawn, and the hit state ends before movement and range checks.
   */
  private int update()
  {
    if (((this.sprite == null) || (this.sprite.finished)) && (this.state == 2))
    {
      this.state = 0;
      this.effectIndex = -1;
      this.retryCount += 1;
      // Respawns while retryCount is within maxRetries; with maxRetries 2 the enemy comes back
      // twice and is removed after its third death.
      if (this.retryCount <= this.maxRetries)
      {
        respawn();
      }
      else
      {
        // out of respawns: mark as gone for good
        this.cooldown = 0;
        this.stunTimer = 0;
        this.pendingMove = 0;
        this.statusFlags |= 0x40;
        this.statusFlags &= ~0x20;
      }
    }
    if (this.sprite.finished) {
      this.playerInRange = false;
    }
    if (((this.statusFlags & 0x40) != 0) || (this.state == 2)) {
      return 0;
    }
    if ((this.sprite == null) || (this.sprite.finished)) {
      if (this.state == 1) {
        this.state = 0;
      }
    }
    // Applies the step chosen on the previous tick before deciding a new one.
    applyMove();
    // Range is only gained while facing the target side; e.g. scrollX 200 and posX 260 give -60,
    // which is within rangeBack 70 for type 1 when facing 0. It is cleared when the sprite
    // finishes or in updateIdleAnim.
    if (this.state != 1)
    {
      if (LevelController.scrollX - this.posX < 0)
      {
        if ((Math.abs(LevelController.scrollX - this.posX) <= this.rangeBack) && (this.facing == 0)) {
          this.playerInRange = true;
        }
      }
      else if ((Math.abs(LevelController.scrollX - this.posX) <= this.rangeFront) && (this.facing == 1)) {
        this.playerInRange = true;
      }
    }
    // Cooldown takes priority; then stun blocks everything; otherwise an in-range enemy attacks
    // unless knocked down or the level has finished or is in state 3.
    if (this.cooldown != 0)
    {
      steerTowardPlayer();
    }
    else if (this.stunTimer == 0)
    {
      if (this.playerInRange)
      {
        if ((tryKnockDown(50)) || (LevelController.finished) || (LevelController.state == 3)) {
          return 0;
        }
        chooseAction();
      }
      else
      {
        decideMove();
      }
    }
    return 0;
  }
  
  /**
   * Type 14 always shows anim 0, even mid-hit; other types keep their hit animation while state is
   * 1. Clearing playerInRange forces a fresh range check.
   */
  private void updateIdleAnim()
  {
    if (this.type == 14)
    {
      setAnim(0);
      return;
    }
    if (this.state == 1) {
      return;
    }
    this.playerInRange = false;
    if (this.type == 1)
    {
      if (this.facing == 0) {
        setAnim(1);
      } else {
        setAnim(0);
      }
    }
    else if (this.type == 7)
    {
      if (this.facing == 0) {
        setAnim(1);
      } else {
        setAnim(0);
      }
    }
    else if (this.type == 9)
    {
      if (this.facing == 0) {
        setAnim(1);
      } else {
        setAnim(0);
      }
    }
    else if (this.type == 12)
    {
      if (this.facing == 0) {
        setAnim(1);
      } else {
        setAnim(0);
      }
    }
    else if (this.type == 13)
    {
      if (this.facing == 0) {
        setAnim(1);
      } else {
        setAnim(0);
      }
    }
    else if (this.type == 8)
    {
      if (this.facing == 0) {
        setAnim(0);
      } else {
        setAnim(1);
      }
    }
    else if (this.type == 10)
    {
      if (this.facing == 0) {
        setAnim(0);
      } else {
        setAnim(1);
      }
    }
    else if (this.type == 11) {
      if (this.facing == 0) {
        setAnim(2);
      } else {
        setAnim(3);
      }
    }
  }
  
  /**
   * Both centres are compared: target to the right (positive difference) sets facing 1 and a
   * positive step via advance; equal or to the left sets facing 0 and a negative step via retreat.
   */
  private void decideMove()
  {
    int i = LevelController.getCenterX();
    int j = getCenterX();
    if (this.state == 1) {
      return;
    }
    if (i - j > 0)
    {
      this.facing = 1;
      advance();
    }
    else
    {
      this.facing = 0;
      retreat();
    }
  }
  
  /**
   * Sets the facing attack animation every tick; setAnim keeps progress, so the strike is tested
   * only when the frame reaches hitFrame. Damage by type: 1 gives 10, 7 and 9 give 15, 10 gives
   * 70, and 8, 11, 12 and 13 give 20.
   */
  private void chooseAction()
  {
    if (this.facing == 0)
    {
      if (this.type == 1) {
        setAnim(5);
      } else if (this.type == 7) {
        setAnim(5);
      } else if (this.type == 9) {
        setAnim(5);
      } else if (this.type == 12) {
        setAnim(5);
      } else if (this.type == 13) {
        setAnim(5);
      } else if (this.type == 8) {
        setAnim(4);
      } else if (this.type == 10) {
        setAnim(2);
      } else if (this.type == 11) {
        setAnim(5);
      }
    }
    else if (this.type == 1) {
      setAnim(4);
    } else if (this.type == 7) {
      setAnim(4);
    } else if (this.type == 9) {
      setAnim(4);
    } else if (this.type == 12) {
      setAnim(4);
    } else if (this.type == 13) {
      setAnim(4);
    } else if (this.type == 8) {
      setAnim(5);
    } else if (this.type == 10) {
      setAnim(3);
    } else if (this.type == 11) {
      setAnim(4);
    }
    int i = LevelController.getCenterX();
    int j = getCenterX();
    boolean bool = false;
    // the attack lands on the animation's hit frame
    if (this.sprite.frame == this.hitFrame)
    {
      if (this.type == 10) {
        // Type 10 places its effect a third of the sprite height down; others use the sprite's
        // attack offset.
        this.effectYOffset = (this.sprite.height / 3);
      } else {
        this.effectYOffset = this.sprite.attackOffsetY;
      }
      if (i - j < 0)
      {
        // With the target to the left, the hit lands if the enemy's left edge is at or left of
        // getActorRight, and shows effect 11.
        if (getSpriteX() <= LevelController.getActorRight())
        {
          bool = true;
          this.effectIndex = 11;
          this.effectSprite = Game.effectTemplates[this.effectIndex].copy();
          if (this.type == 1) {
            LevelController.damagePlayer(10);
          } else if (this.type == 7) {
            LevelController.damagePlayer(15);
          } else if (this.type == 9) {
            LevelController.damagePlayer(15);
          } else if ((this.type == 12) || (this.type == 13) || (this.type == 8)) {
            LevelController.damagePlayer(20);
          } else if (this.type == 10) {
            LevelController.damagePlayer(70);
          } else if (this.type == 11) {
            LevelController.damagePlayer(20);
          }
        }
      }
      else if (this.posX + this.rangeFront >= LevelController.scrollX)
      {
        bool = true;
        this.effectIndex = 10;
        this.effectSprite = Game.effectTemplates[this.effectIndex].copy();
        if (this.type == 1) {
          LevelController.damagePlayer(10);
        } else if (this.type == 7) {
          LevelController.damagePlayer(15);
        } else if (this.type == 9) {
          LevelController.damagePlayer(15);
        } else if ((this.type == 12) || (this.type == 13) || (this.type == 8)) {
          LevelController.damagePlayer(20);
        } else if (this.type == 10) {
          LevelController.damagePlayer(70);
        } else if (this.type == 11) {
          LevelController.damagePlayer(20);
        }
      }
    }
    // Sound per type when a hit lands: 1, 11 and 12 play 9; 7, 8 and 10 play 10; 9 plays 11; 13
    // plays 12.
    if ((bool) && (!LevelController.finished))
    {
      if ((this.type != 1) && (this.type != 12) && (this.type != 11))
      {
        if ((this.type != 7) && (this.type != 10) && (this.type != 8))
        {
          if (this.type == 9)
          {
            GameCanvas.playSound(11);
            return;
          }
          if (this.type != 13) {
            return;
          }
          GameCanvas.playSound(12);
          return;
        }
        GameCanvas.playSound(10);
        return;
      }
      GameCanvas.playSound(9);
    }
  }
  
  /**
   * Negative steps per tick: -1 for 7 and 8, -2 for 1, 9 and 12, -3 for 13; types 10 and 11 only
   * change animation and stay put.
   */
  private void retreat()
  {
    if (this.type == 1)
    {
      setAnim(3);
      this.pendingMove = -2;
    }
    else if (this.type == 7)
    {
      setAnim(3);
      this.pendingMove = -1;
    }
    else if (this.type == 9)
    {
      setAnim(3);
      this.pendingMove = -2;
    }
    else if (this.type == 12)
    {
      setAnim(3);
      this.pendingMove = -2;
    }
    else if (this.type == 13)
    {
      setAnim(3);
      this.pendingMove = -3;
    }
    else if (this.type == 8)
    {
      setAnim(2);
      this.pendingMove = -1;
    }
    else if (this.type == 10)
    {
      setAnim(0);
    }
    else if (this.type == 11)
    {
      setAnim(2);
    }
  }
  
  /**
   * Mirror of retreat with positive steps of the same sizes; types 10 and 11 again do not move.
   */
  private void advance()
  {
    if (this.type == 1)
    {
      setAnim(2);
      this.pendingMove = 2;
    }
    else if (this.type == 7)
    {
      setAnim(2);
      this.pendingMove = 1;
    }
    else if (this.type == 9)
    {
      setAnim(2);
      this.pendingMove = 2;
    }
    else if (this.type == 12)
    {
      setAnim(2);
      this.pendingMove = 2;
    }
    else if (this.type == 13)
    {
      setAnim(2);
      this.pendingMove = 3;
    }
    else if (this.type == 8)
    {
      setAnim(3);
      this.pendingMove = 1;
    }
    else if (this.type == 10)
    {
      setAnim(1);
    }
    else if (this.type == 11)
    {
      setAnim(3);
    }
  }
  
  /**
   * Pushes 4 units away from scrollX: an enemy right of it gets +4, otherwise -4.
   */
  private void steerTowardPlayer()
  {
    if (LevelController.scrollX - this.posX < 0) {
      this.pendingMove = 4;
    } else {
      this.pendingMove = -4;
    }
  }
  
  private int applyMove()
  {
    if (this.pendingMove > 0) {}
    // startX and posX shift together so their difference stays fixed between respawns.
    this.startX += this.pendingMove;
    this.posX += this.pendingMove;
    this.pendingMove = 0;
    return 0;
  }
  
  /**
   * Copying only when the index changes keeps the running frame, which lets repeated calls in
   * chooseAction reach hitFrame.
   */
  private void setAnim(int paramInt)
  {
    if (this.animIndex != paramInt) {
      this.sprite = Game.animTemplates[(this.spriteBase + paramInt)].copy();
    }
    this.animIndex = paramInt;
  }
  
  /**
   * Restores full health and idle state and relocates the enemy. Type 11 appears at scrollX;
   * others appear half a screen left of cameraX facing 1, or one screen right facing 0.
   */
  private void respawn()
  {
    this.knockedDown = false;
    this.hitCount = 0;
    this.state = 0;
    this.startX = this.posX;
    this.sparked = false;
    if (this.type == 11)
    {
      this.posX = LevelController.scrollX;
    }
    else
    {
      int i = LevelController.getCenterX() - getCenterX();
      if (i <= 0)
      {
        this.posX = ((short)(Game.cameraX - (Game.screenWidth >> 1)));
        // Near the level start the left spot is too close, e.g. cameraX 100 and screenWidth 240
        // give -20, so the enemy goes to 340 instead, still facing 1.
        if (this.posX <= getWidth(true)) {
          this.posX = ((short)(Game.cameraX + Game.screenWidth));
        }
        this.facing = 1;
      }
      else
      {
        this.posX = ((short)(Game.cameraX + Game.screenWidth));
        // The right spot is clamped to levelWidth so it never lies past the level end.
        if (this.posX >= Game.levelWidth) {
          this.posX = ((short)Game.levelWidth);
        }
        this.facing = 0;
      }
    }
    this.health = this.maxHealth;
    this.playerInRange = false;
    updateIdleAnim();
  }
}
