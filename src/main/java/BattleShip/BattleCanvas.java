/*
 * Provides the game's drawing, input, resource, sound and storage layer on an MIDP Canvas. Drawing
 * goes into an offscreen image through the shared graphics field. flush asks for a repaint, and
 * paint copies that image to the screen at offsetX/offsetY, then draws any queued text on top. Key
 * events latch codes into two boolean tables that game loops poll and clear, and frameDelay paces
 * each loop, turning drawEnabled off to skip drawing when the loop runs behind. Text, sprite
 * tables, palettes and images come from JAR resources or from a pack file indexed by loadPack, and
 * ten player slots share one current sound. setCanvasSize must run before any drawing, and
 * initTrigTables must run before cos or sin.
 */
package BattleShip;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class BattleCanvas extends Canvas {

  /**
   * The anchor fields stay 0 until setCanvasSize gives them MIDP Graphics anchor combinations,
   * such as 20 for TOP (16) plus LEFT (4).
   */
  int anchorBottomCenter;
  int anchorCenter;
  int anchorTopCenter;
  int anchorLeftCenter;
  int anchorTopLeft;
  int anchorTopRight;
  /**
   * Image slots by id, filled by loadImage and read by drawBob, drawBobCell and the size getters;
   * setting a slot to null frees its image.
   */
  Image[] bobImages;
  /**
   * For each sprite group, the first index in the frame tables that loadSprite filled for it.
   */
  int[] spriteGroupStart;
  /**
   * The frame tables hold, for each global frame index up to 255, the rectangle of that frame
   * inside its sprite sheet, as read by loadSprite.
   */
  int[] frameHeights;
  int[] frameWidths;
  int[] frameOffsetX;
  int[] frameOffsetY;
  /**
   * Size of each chunk that readByte pulls from resourceStream into streamBuffer.
   */
  int bufferSize;
  /**
   * streamLimit counts the bytes read from the stream so far, and readByte uses streamOffset to
   * turn streamPosition into an index in streamBuffer.
   */
  int streamOffset;
  int streamLimit;
  /**
   * Class whose getResourceAsStream opens pack files and length probes; the constructor sets it to
   * this object's class.
   */
  Class resourceClass;
  String[] lineCache;
  int fillColor;
  int borderColor;
  /**
   * Milliseconds the frame loop is ahead of its target pace (positive) or behind it (negative);
   * frameDelay updates it.
   */
  long frameDebt;
  /**
   * Screen position of the canvas area when the screen is larger than the requested canvas; paint
   * draws the offscreen image there, and queued text adds it to its coordinates.
   */
  int offsetX;
  int offsetY;
  /**
   * Cosine times 128 for whole degrees 0 to 360, built by initTrigTables.
   */
  int[] cosTable;
  /**
   * Steps shown by drawProgress so far, capped at progressTotal.
   */
  int progressCount;
  /**
   * Slot of the sound last started by playSound; the value 0 also stands for no sound.
   */
  int currentSound;
  /**
   * One-based number of the chosen language file.
   */
  int languageIndex;
  int fontLineHeight;
  /**
   * Ten sound slots, each with a player, its source stream, a volume control and a priority that
   * playSound compares.
   */
  Player[] soundPlayers;
  int[] soundPriorities;
  InputStream[] soundStreams;
  byte[] streamBuffer;
  /**
   * Set by readLine once readByte reports the end of data or a failed read.
   */
  boolean streamEnded;
  /**
   * needsRedraw asks paint to clear the whole physical screen once; dirty marks a new offscreen
   * frame waiting to be shown.
   */
  boolean needsRedraw;
  int blinkCounter;
  boolean dirty;
  /**
   * Queue of deferred text, one slot per string, holding the anchor, font, color, clip and shadow
   * flag captured when drawText ran; flushText replays the queue after the offscreen image is
   * blitted.
   */
  int[] textAnchors;
  Font[] textFonts;
  int[] textClipH;
  int[] textClipW;
  int[] textClipX;
  int[] textClipY;
  int[] textColors;
  int[] textX;
  int[] textY;
  int[] textShadow;
  String[] textStrings;
  /**
   * Physical screen size from getWidth and getHeight, possibly adjusted in setCanvasSize.
   */
  int screenWidth;
  int screenHeight;
  InputStream resourceStream;
  /**
   * Latched key state: index k in keyHeld is key code k, and index k in negativeKeyHeld is key
   * code -k. Entries stay true until they are cleared.
   */
  boolean[] negativeKeyHeld;
  boolean[] keyHeld;
  /**
   * Counts down once per handleTextInput call; when it reaches 0, the next digit press starts a
   * new character instead of cycling the last one.
   */
  int multiTapTimer;
  /**
   * Set by readWrappedLine to the line index where it stopped; after a full read, this is the
   * number of wrapped lines stored.
   */
  int lineCount;
  Font currentFont;
  /**
   * Upper bound on the length of the strings that handleTextInput builds.
   */
  int maxInputLength;
  /**
   * Highest index the clip save arrays can take; each array holds one more entry than this.
   */
  int clipStackSize;
  int textCount;
  int progressTotal;
  /**
   * Logical drawing area size and its center, all in offscreen coordinates.
   */
  int canvasWidth;
  int centerX;
  int canvasHeight;
  int centerY;
  /**
   * Wrapped lines of the chosen language file, which other code looks up by index.
   */
  String[] texts;
  /**
   * When true, loadImage recolors PNGs with paletteData before decoding them.
   */
  boolean usePalette;
  /**
   * Volume that setSoundOn passes to playSound.
   */
  int volumeLevel;
  /**
   * Digit of the last multi-tap press, or -1 after a timeout or a cursor key; the starting value
   * 60 matches no digit.
   */
  int lastTapKey;
  int languageCount;
  /**
   * Up to 32 RGB triples, filled by loadPalette and written into the PLTE chunk of a PNG.
   */
  public byte[] paletteData = new byte[96];
  boolean hidden;
  /**
   * While false, keyReleased leaves keys latched, so only explicit clear calls reset them.
   * handleTextInput sets it false, and nothing in this class sets it back to true.
   */
  boolean clearKeysOnRelease;
  /**
   * Eased scroll and vertical offset used by drawSwayingImage, kept across frames.
   */
  int swayX;
  int swayY;
  /**
   * When true, drawText queues strings for paint instead of drawing them into the offscreen image.
   */
  boolean deferText;
  int[] sinTable;
  /**
   * drawText draws nothing in mode 2, and in mode 1 it draws only when modeOneText is set.
   */
  int curtainMode;
  int curtainTop;
  int curtainBottom;
  boolean suppressText;
  /**
   * Animation step of slideMessage, running from 0 toward 180 in steps of 6; this class never
   * resets it.
   */
  int slideStep;
  /**
   * A value of 0 makes playSound stop sounds instead of starting them.
   */
  int masterVolume;
  /**
   * Time of the last frameDelay or resetTimer call.
   */
  long frameStartMs;
  /**
   * Count of bytes consumed through readByte since the stream was opened.
   */
  int streamPosition;
  int resourceSize;
  boolean showProgress;
  VolumeControl[] volumeControls;
  boolean modeOneText;
  /**
   * CRC-32 lookup table shared by all instances, built on first use by updateCrc.
   */
  private static long[] crcTable = new long[256];
  private boolean crcReady;
  /**
   * Drawing methods do nothing while this is false; frameDelay clears it to skip a frame when the
   * loop runs behind.
   */
  boolean drawEnabled;
  /**
   * Saved clip rectangles for pushClip and popClip, indexed by clipDepth.
   */
  int[] clipSavedH;
  int[] clipSavedW;
  int[] clipSavedX;
  int[] clipSavedY;
  /**
   * Graphics of offscreenImage; every draw call except those in paint and flushText goes through
   * it.
   */
  Graphics graphics;
  int clipDepth;
  /**
   * Capacity of the deferred text queue.
   */
  int maxTextItems;
  /**
   * Back buffer that all drawing targets; setCanvasSize creates it again on each call.
   */
  Image offscreenImage;
  Random random;
  /**
   * Resource path of the pack file. The three arrays below form its directory: for each entry a
   * name, a byte offset in the file and a size, as read by loadPack and searched by readEntry.
   */
  String packName;
  int[] packSizes;
  String[] packNames;
  int[] packOffsets;
  RecordStore recordStore;

  /**
   * Only sizes the arrays and sets defaults; graphics, fonts and anchors come later from
   * setCanvasSize. The array sizes bound the ids: images 0 to 511, frames 0 to 255, key codes -99
   * to 99, and sound slots 0 to 9.
   */
  BattleCanvas() {
    usePalette = false;
    clearKeysOnRelease = true;
    anchorLeftCenter = 0;
    anchorCenter = 0;
    anchorTopLeft = 0;
    anchorTopCenter = 0;
    anchorTopRight = 0;
    anchorBottomCenter = 0;
    currentFont = null;
    fontLineHeight = 8;
    deferText = false;
    showProgress = false;
    hidden = false;
    slideStep = 0;
    progressTotal = 0;
    progressCount = 0;
    clipDepth = 0;
    clipStackSize = 5;
    clipSavedX = new int[clipStackSize + 1];
    clipSavedY = new int[clipStackSize + 1];
    clipSavedW = new int[clipStackSize + 1];
    clipSavedH = new int[clipStackSize + 1];
    swayX = 0;
    swayY = 0;
    streamBuffer = null;
    bufferSize = 1024;
    streamEnded = false;
    streamPosition = 0;
    resourceSize = 0;
    streamLimit = 0;
    streamOffset = 0;
    texts = new String[110];
    languageCount = 0;
    languageIndex = 1;
    needsRedraw = true;
    dirty = true;
    blinkCounter = 0;
    maxTextItems = 40;
    textStrings = new String[maxTextItems];
    textAnchors = new int[maxTextItems];
    textColors = new int[maxTextItems];
    textX = new int[maxTextItems];
    textY = new int[maxTextItems];
    textShadow = new int[maxTextItems];
    textClipX = new int[maxTextItems];
    textClipY = new int[maxTextItems];
    textClipW = new int[maxTextItems];
    textClipH = new int[maxTextItems];
    textFonts = new Font[maxTextItems];
    textCount = 0;
    random = new Random();
    cosTable = new int[361];
    sinTable = new int[361];
    keyHeld = new boolean[100];
    negativeKeyHeld = new boolean[100];
    bobImages = new Image[512];
    resourceClass = getClass();
    suppressText = false;
    frameOffsetX = new int[256];
    frameOffsetY = new int[256];
    frameWidths = new int[256];
    frameHeights = new int[256];
    spriteGroupStart = new int[512];
    multiTapTimer = 0;
    lastTapKey = 60;
    maxInputLength = 10;
    curtainMode = 0;
    crcReady = false;
    lineCache = new String[110];
    masterVolume = 50;
    soundPriorities = new int[10];
    soundStreams = new InputStream[10];
    volumeControls = new VolumeControl[10];
    soundPlayers = new Player[10];
    currentSound = 0;
  }

  final int absolute(int value) {
    return value > 0 ? value : -value;
  }

  /**
   * Appends the string's bytes, in the platform default encoding, as a new record; any failure,
   * including a store that was never opened, is ignored.
   */
  final void addRecord(String text) {
    // Has no effect except that a null text throws NullPointerException here.
    text.length();

    byte[] data = null;
    data = text.getBytes();
    try {
      recordStore.addRecord(data, 0, data.length);
    } catch (Exception exception) {
    }
  }

  /**
   * Height of the image in slot id, or 0 with a console message when the slot is empty.
   */
  final short getBobHeight(int id) {
    if (bobImages[id] != null) {
      return (short) bobImages[id].getHeight();
    } else {
      System.out.println(new StringBuffer().append("BobH [").append(id).append("] not avail").toString());
      return 0;
    }
  }

  final short getBobWidth(int id) {
    if (bobImages[id] != null) {
      return (short) bobImages[id].getWidth();
    } else {
      System.out.println(new StringBuffer().append("BobW [").append(id).append("] not avail").toString());
      return 0;
    }
  }

  /**
   * Standard CRC-32 of data from start up to end: the register starts at all ones and the result
   * is inverted, which is what PNG chunk CRCs use.
   */
  private final long computeCrc(byte[] data, int start, int end) {
    return updateCrc(4294967295L, data, start, end) ^ 0xffffffffL;
  }

  // Multi-tap text entry: repeated presses of a digit key cycle through its characters,
  // left deletes the last character, right appends a space.
  public final String handleTextInput(String text) {
    // Returns the new text for this one call, and handles at most one key per call, in the order 0
    // to 9, then left, then right. Example: with "HI" and no recent tap, pressing 2 gives "HIA".
    // Pressing 2 again within ten calls gives "HIB", then "HIC", "HI2", "HIÇ", and back to "HIA".
    String before = "";
    String lastChar = "";
    // Keeps keys latched after release, so a press is consumed only by the clearKey calls below.
    clearKeysOnRelease = false;
    int length;
    // Splits off the last character so that a repeat press can replace it; for empty text both
    // parts stay empty.
    if ((length = text.length()) > 0) {
      before = text.substring(0, length - 1);
      lastChar = text.substring(length - 1, length);
    }

    // The timer runs down once per call and stops at -10. Reaching 0 forgets the last key, so a
    // later press of the same digit appends a character instead of cycling.
    if (multiTapTimer > -10) {
      multiTapTimer--;
      if (multiTapTimer == 0) {
        lastTapKey = -1;
      }
    }

    // Key 0 (code 48, which isFireHeld also accepts): the first press appends a space, and repeats
    // switch the last character between space and 0.
    if ((isKeyHeld(48)) & length < maxInputLength) {
      clearKey(48);
      multiTapTimer = 10;
      // A key different from the last one appends a new character; before plus lastChar is simply
      // the whole text.
      if (lastTapKey != 0) {
        lastTapKey = 0;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append(" ").toString();
      } else if (lastChar.compareTo(" ") == 0) {
        return new StringBuffer().append(before).append("0").toString();
      } else {
        return new StringBuffer().append(before).append(" ").toString();
      }
    } else if ((isKeyHeld(49)) & length < maxInputLength) {
      clearKey(49);
      multiTapTimer = 10;
      if (lastTapKey != 1) {
        lastTapKey = 1;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append(".").toString();
      } else if (lastChar.compareTo(".") == 0) {
        return new StringBuffer().append(before).append("1").toString();
      } else if (lastChar.compareTo("1") == 0) {
        return new StringBuffer().append(before).append(" ").toString();
      } else {
        return new StringBuffer().append(before).append(".").toString();
      }
    } else if (isKeyHeld(49)) {
      clearKey(49);
    }

    // Key 2 cycles A, B, C, 2, Ç, and any other last character restarts the cycle at A. Keys 3 to
    // 9 below follow the same pattern with their own letters.
    if ((isKeyHeld(50)) & length < maxInputLength) {
      clearKey(50);
      multiTapTimer = 10;
      if (lastTapKey != 2) {
        lastTapKey = 2;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("A").toString();
      } else if (lastChar.compareTo("A") == 0) {
        return new StringBuffer().append(before).append("B").toString();
      } else if (lastChar.compareTo("B") == 0) {
        return new StringBuffer().append(before).append("C").toString();
      } else if (lastChar.compareTo("C") == 0) {
        return new StringBuffer().append(before).append("2").toString();
      } else if (lastChar.compareTo("2") == 0) {
        return new StringBuffer().append(before).append("\u00c7").toString();
      } else {
        return new StringBuffer().append(before).append("A").toString();
      }
    } else if (isKeyHeld(50)) {
      clearKey(50);
    }

    if ((isKeyHeld(51)) & length < maxInputLength) {
      clearKey(51);
      multiTapTimer = 10;
      if (lastTapKey != 3) {
        lastTapKey = 3;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("D").toString();
      } else if (lastChar.compareTo("D") == 0) {
        return new StringBuffer().append(before).append("E").toString();
      } else if (lastChar.compareTo("E") == 0) {
        return new StringBuffer().append(before).append("F").toString();
      } else if (lastChar.compareTo("F") == 0) {
        return new StringBuffer().append(before).append("3").toString();
      } else {
        return new StringBuffer().append(before).append("D").toString();
      }
    } else if (isKeyHeld(51)) {
      clearKey(51);
    }

    if ((isKeyHeld(52)) & length < maxInputLength) {
      clearKey(52);
      multiTapTimer = 10;
      if (lastTapKey != 4) {
        lastTapKey = 4;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("G").toString();
      } else if (lastChar.compareTo("G") == 0) {
        return new StringBuffer().append(before).append("H").toString();
      } else if (lastChar.compareTo("H") == 0) {
        return new StringBuffer().append(before).append("I").toString();
      } else if (lastChar.compareTo("I") == 0) {
        return new StringBuffer().append(before).append("4").toString();
      } else {
        return new StringBuffer().append(before).append("G").toString();
      }
    } else if (isKeyHeld(52)) {
      clearKey(52);
    }

    if ((isKeyHeld(53)) & length < maxInputLength) {
      clearKey(53);
      multiTapTimer = 10;
      if (lastTapKey != 5) {
        lastTapKey = 5;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("J").toString();
      } else if (lastChar.compareTo("J") == 0) {
        return new StringBuffer().append(before).append("K").toString();
      } else if (lastChar.compareTo("K") == 0) {
        return new StringBuffer().append(before).append("L").toString();
      } else if (lastChar.compareTo("L") == 0) {
        return new StringBuffer().append(before).append("5").toString();
      } else {
        return new StringBuffer().append(before).append("J").toString();
      }
    } else if (isKeyHeld(53)) {
      clearKey(53);
    }

    // Key 6 adds Ñ after 6 in its cycle, while keys 7 and 9 cycle four letters before the digit.
    if ((isKeyHeld(54)) & length < maxInputLength) {
      clearKey(54);
      multiTapTimer = 10;
      if (lastTapKey != 6) {
        lastTapKey = 6;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("M").toString();
      } else if (lastChar.compareTo("M") == 0) {
        return new StringBuffer().append(before).append("N").toString();
      } else if (lastChar.compareTo("N") == 0) {
        return new StringBuffer().append(before).append("O").toString();
      } else if (lastChar.compareTo("O") == 0) {
        return new StringBuffer().append(before).append("6").toString();
      } else if (lastChar.compareTo("6") == 0) {
        return new StringBuffer().append(before).append("\u00d1").toString();
      } else {
        return new StringBuffer().append(before).append("M").toString();
      }
    } else if (isKeyHeld(54)) {
      clearKey(54);
    }

    if ((isKeyHeld(55)) & length < maxInputLength) {
      clearKey(55);
      multiTapTimer = 10;
      if (lastTapKey != 7) {
        lastTapKey = 7;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("P").toString();
      } else if (lastChar.compareTo("P") == 0) {
        return new StringBuffer().append(before).append("Q").toString();
      } else if (lastChar.compareTo("Q") == 0) {
        return new StringBuffer().append(before).append("R").toString();
      } else if (lastChar.compareTo("R") == 0) {
        return new StringBuffer().append(before).append("S").toString();
      } else if (lastChar.compareTo("S") == 0) {
        return new StringBuffer().append(before).append("7").toString();
      } else {
        return new StringBuffer().append(before).append("P").toString();
      }
    } else if (isKeyHeld(55)) {
      clearKey(55);
    }

    if ((isKeyHeld(56)) & length < maxInputLength) {
      clearKey(56);
      multiTapTimer = 10;
      if (lastTapKey != 8) {
        lastTapKey = 8;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("T").toString();
      } else if (lastChar.compareTo("T") == 0) {
        return new StringBuffer().append(before).append("U").toString();
      } else if (lastChar.compareTo("U") == 0) {
        return new StringBuffer().append(before).append("V").toString();
      } else if (lastChar.compareTo("V") == 0) {
        return new StringBuffer().append(before).append("8").toString();
      } else {
        return new StringBuffer().append(before).append("T").toString();
      }
    } else if (isKeyHeld(56)) {
      clearKey(56);
    }

    if ((isKeyHeld(57)) & length < maxInputLength) {
      clearKey(57);
      multiTapTimer = 10;
      if (lastTapKey != 9) {
        lastTapKey = 9;
        String combined = new StringBuffer().append(before).append(lastChar).toString();
        return new StringBuffer().append(combined).append("W").toString();
      } else if (lastChar.compareTo("W") == 0) {
        return new StringBuffer().append(before).append("X").toString();
      } else if (lastChar.compareTo("X") == 0) {
        return new StringBuffer().append(before).append("Y").toString();
      } else if (lastChar.compareTo("Y") == 0) {
        return new StringBuffer().append(before).append("Z").toString();
      } else if (lastChar.compareTo("Z") == 0) {
        return new StringBuffer().append(before).append("9").toString();
      } else {
        return new StringBuffer().append(before).append("W").toString();
      }
    } else if (isKeyHeld(57)) {
      clearKey(57);
    }

    // Left deletes one character. Both cursor keys also reset lastTapKey, so the next digit press
    // starts a new character.
    if (isLeftHeld()) {
      clearLeftKeys();
      lastTapKey = -1;
      if (length > 1) {
        return text.substring(0, length - 1);
      } else {
        return "";
      }
    } else if (isRightHeld()) {
      clearRightKeys();
      lastTapKey = -1;
      if (length < maxInputLength) {
        // Appending a run of spaces and cutting the result to length + 1 adds exactly one space.
        String padded = new StringBuffer().append(text).append("                          ").toString();
        return padded.substring(0, length + 1);
      }
    }

    // When no key was handled, the text comes back unchanged.
    return text;
  }

  /**
   * Clears the whole offscreen image to black and sets its clip to the full canvas; the drawing
   * color stays black afterwards.
   */
  final void clearScreen() {
    if (drawEnabled) {
      graphics.setClip(0, 0, canvasWidth, canvasHeight);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }
  }

  /**
   * Errors from closing, including a store that was never opened, are ignored.
   */
  final void closeRecordStore() {
    try {
      recordStore.closeRecordStore();
    } catch (Exception exception) {
    }
  }

  /**
   * Closes the current resource stream and resets the read state so the next openStream starts
   * clean. It drops the buffer and requests a garbage collection; failures to close, including a
   * null stream, are ignored.
   */
  final void releaseStream() {
    try {
      resourceStream.close();
      streamEnded = false;
    } catch (Exception exception) {
    }

    streamEnded = false;
    streamBuffer = null;
    streamPosition = 0;
    streamLimit = 0;
    streamOffset = 0;
    System.gc();
  }

  /**
   * Looks up cosine times 128 for a whole-degree angle. Angles above 360 are reduced with %, and
   * negative angles with modulo, so cos(-90) reads entry 270, which is 0.
   */
  final int cos(int angle) {
    if (angle > 360) {
      angle %= 360;
    } else if (angle < 0) {
      angle = modulo(angle, 360);
    }

    return cosTable[angle];
  }

  /**
   * True while any of six down codes is latched; the | operator evaluates all of them.
   */
  final boolean isDownHeld() {
    return isKeyHeld(-2)
        | isKeyHeld(-11)
        | isKeyHeld(-60)
        | isKeyHeld(2)
        | isKeyHeld(11)
        | isKeyHeld(60);
  }

  // Types 0 and 1 fill the screen with the given color in stripes or a grid;
  // type 2 waves the named image into place and holds it for the given time.
  final void drawTransition(int type, int redOrBob, int greenOrTime, int blueOrWave, String imageName) {
    // Drawing is forced on before each step because frameDelay inside can switch it off.
    // resetTimer keeps lag from earlier frames out of these delays.
    drawEnabled = true;
    resetTimer();
    if (type == 0) {
      graphics.setColor(redOrBob, greenOrTime, blueOrWave);

      // Each outline of height 2 paints the rows at y and y + 2. The passes starting at rows 0 and
      // 2 both land on even rows, and the final fill covers the rest.
      for (int stripe = 0; stripe <= 3; stripe += 2) {
        drawEnabled = true;

        for (int lineY = stripe; lineY <= canvasHeight; lineY += 4) {
          graphics.drawRect(0, lineY, canvasWidth, 2);
        }
        flush();
        frameDelay(125);
      }

      drawEnabled = true;
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      flush();
      frameDelay(125);
    }

    if (type == 1) {
      graphics.setColor(redOrBob, greenOrTime, blueOrWave);

      // Each outline of thickness 1 covers two rows or columns, and the four passes shift the grid
      // by one pixel each, so every row and column has been drawn before the final fill.
      for (int offset = 0; offset <= 3; offset++) {
        drawEnabled = true;

        int pos;
        for (pos = offset; pos <= canvasHeight; pos += 4) {
          graphics.drawRect(0, pos, canvasWidth, 1);
        }

        for (pos = offset; pos <= canvasWidth; pos += 4) {
          graphics.drawRect(pos, 0, 1, canvasHeight);
        }

        flush();
        frameDelay(125);
      }

      drawEnabled = true;
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      flush();
      frameDelay(125);
    }

    if (type == 2) {
      int progress = 0;
      // Type 2 loads the image into slot redOrBob, centers it and clears the screen to black; the
      // slot is emptied again at the end.
      loadImage(redOrBob, imageName);
      long startMs = System.currentTimeMillis();
      int x = centerX - (getBobWidth(redOrBob) >> 1);
      int y = centerY - (getBobHeight(redOrBob) >> 1);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);

      do {
        pushClip();
        // Clears the band the image occupies, plus one pixel above and below, with the black color
        // still in effect.
        graphics.fillRect(0, y - 1, canvasWidth, getBobHeight(redOrBob) + 2);
        // progress runs from 0 to 1000 over 1500 ms of wall-clock time, whatever the frame rate.
        progress = (int) (System.currentTimeMillis() - startMs) * 1000 / 1500;

        // Each image row is drawn through a one-row clip with its own horizontal shift, ((1000 -
        // progress) * cos(phase) >> 7) / 20, where the phase grows by blueOrWave degrees per row.
        // At progress 0 with cos 128, the shift is 1000 / 20 = 50 pixels, and it shrinks linearly
        // to 0 at progress 1000.
        for (int row = 0; row < getBobHeight(redOrBob); row++) {
          graphics.setClip(0, y + row, canvasWidth, 1);
          drawBob(
              redOrBob,
              x + ((1000 - progress) * cos((progress * 360 / 1000 + row * blueOrWave) % 360) >> 7) / 20,
              y,
              anchorTopLeft);
        }

        flush();
        popClip();
      } while (progress < 1000);

      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      drawBob(redOrBob, x, y, anchorTopLeft);
      flush();
      long holdStartMs = System.currentTimeMillis();

      // Busy-waits so the image stays on screen for greenOrTime milliseconds in total, counting
      // the 1500 ms of the wave; a greenOrTime below 1500 ends the wait at once.
      while (System.currentTimeMillis() - holdStartMs < greenOrTime - 1500) {
      }

      bobImages[redOrBob] = null;
      System.gc();
    }

    resetTimer();
  }

  final void drawTransitionNoText(int type, int redOrBob, int greenOrTime, int blueOrWave) {
    drawTransition(type, redOrBob, greenOrTime, blueOrWave, "");
  }

  /**
   * Allocates a fresh read buffer and opens the lowercased path; returns false when the resource
   * is absent. Unlike openStream, it does not reset the readByte counters.
   */
  final boolean openResource(String path) {
    streamBuffer = null;
    resourceStream = null;
    System.gc();
    streamBuffer = new byte[bufferSize];
    resourceStream = getClass().getResourceAsStream(path.toLowerCase());
    if (resourceStream != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Measures a resource by reading it to the end in bufferSize chunks, then closes it. Returns 0
   * when the resource is missing, empty or unreadable. As a side effect, streamBuffer is
   * reallocated and resourceStream is left on the closed stream, so callers must reopen the
   * resource before reading.
   */
  final int getResourceSize(String path) {
    int bytesRead = -2;
    int total = 0;
    streamBuffer = null;
    resourceStream = null;
    System.gc();
    streamBuffer = new byte[bufferSize];
    resourceStream = getClass().getResourceAsStream(path.toLowerCase());
    if (resourceStream == null) {
      return 0;
    } else {
      try {
        // bytesRead starts at -2 so the loop runs at least once; a read of -1 or 0 ends it.
        while (bytesRead != -1 & bytesRead != 0) {
          if ((bytesRead = resourceStream.read(streamBuffer)) != -1) {
            total += bytesRead;
          }
        }

        resourceStream.close();
        return total;
      } catch (IOException ioException) {
        resourceStream = null;
        return 0;
      }
    }
  }

  /**
   * currentFont is null until setFont runs, which setCanvasSize does first.
   */
  final int getFontHeight() {
    return currentFont.getHeight();
  }

  final int getStringWidth(String text) {
    return currentFont.stringWidth(text);
  }

  /**
   * Draws or queues one string. align selects an MIDP anchor: 1 is top-left (20), 0 top-center
   * (17), -1 top-right (24), 2 bottom-left (36), -2 bottom-right (40) and 3 bottom-center (33).
   * Any other value leaves 0, which MIDP treats as top-left.
   */
  final void drawText(int shadow, int x, int y, String text, int align) {
    if (!drawEnabled) {
      return;
    }

    // Text is hidden when suppressText is set, in curtain mode 2, and in curtain mode 1 unless
    // modeOneText is true.
    if (!suppressText & curtainMode != 2 & (curtainMode != 1 | curtainMode == 1 & modeOneText)) {
      int anchor = 0;
      if (align == 1) {
        anchor = 20;
      }

      if (align == 0) {
        anchor = 17;
      }

      if (align == -1) {
        anchor = 24;
      }

      if (align == 2) {
        anchor = 36;
      }

      if (align == -2) {
        anchor = 40;
      }

      if (align == 3) {
        anchor = 33;
      }

      // Immediate mode draws into the offscreen image with the current color and font; the shadow
      // flag takes effect only in deferred mode.
      if (!deferText) {
        graphics.drawString(text, x, y, anchor);
        return;
      }

      // Deferred mode keeps only strings whose y lies between -15 and the canvas height. It
      // converts the position and the current clip to screen coordinates by adding the canvas
      // offset, because flushText draws straight onto the screen.
      if (y < canvasHeight & y > -15) {
        textShadow[textCount] = shadow;
        textX[textCount] = x + offsetX;
        textY[textCount] = y + offsetY;
        textStrings[textCount] = text;
        textAnchors[textCount] = anchor;
        textColors[textCount] = graphics.getColor();
        textClipX[textCount] = graphics.getClipX() + offsetX;
        textClipY[textCount] = graphics.getClipY() + offsetY;
        textClipW[textCount] = graphics.getClipWidth();
        textClipH[textCount] = graphics.getClipHeight();
        textFonts[textCount] = currentFont;
        textCount++;
        // When the queue is full, the last slot is reused, so later strings keep replacing each
        // other there.
        if (textCount >= maxTextItems) {
          textCount = maxTextItems - 1;
        }
      }
    }
  }

  /**
   * Fills the entries strictly between two key angles by straight-line interpolation, with integer
   * division truncating toward zero. Example: cos 0 is 128 and cos 22 is 117, so entry 11 gets 128
   * + (-11 * 11) / 22 = 128 - 5 = 123.
   */
  final void interpolateTables(int startIndex, int endIndex) {
    int startCos = cosTable[startIndex];
    int endCos = cosTable[endIndex];
    int startSin = sinTable[startIndex];
    int endSin = sinTable[endIndex];
    int stepSize = endIndex - startIndex;

    for (int i = startIndex + 1; i < endIndex; i++) {
      cosTable[i] = startCos + (endCos - startCos) * (i - startIndex) / stepSize;
      sinTable[i] = startSin + (endSin - startSin) * (i - startIndex) / stepSize;
    }
  }

  /**
   * Counts a resource's bytes through a separate stream in 4096-byte chunks and returns -1 on any
   * failure. The path is used as given, not lowercased. For a missing resource the stream wraps
   * null, so the first read throws and the catch returns -1.
   */
  public final int readResourceLength(String resourcePath) {
    DataInputStream dis = new DataInputStream(resourceClass.getResourceAsStream(resourcePath));
    int totalBytes = 0;
    byte[] buffer = new byte[4096];

    try {
      for (int numRead; (numRead = dis.read(buffer)) > 0; totalBytes += numRead) {
      }

      dis.close();
      dis = null;
      return totalBytes;
    } catch (Exception e) {
      try {
        dis.close();
      } catch (Exception closeError) {
      }

      return -1;
    }
  }

  /**
   * Returns field number fieldIndex, counting from 1, of text split at separator. It returns the
   * whole text for -1 and "" when there are fewer fields. Example: "English#3" split at '#' gives
   * "English" for field 1, since the separator at index 7 closes it, and "3" for field 2, which
   * the last character closes.
   */
  final String splitField(String text, int fieldIndex, char separator) {
    int count = 0;
    int start = 0;
    if (fieldIndex == -1) {
      return text;
    }

    for (int i = 0; i < text.length(); i++) {
      // The last character also closes a field, so the final field needs no trailing separator.
      if ((text.charAt(i) == separator) | (i == text.length() - 1)) {
        count++;
        if (fieldIndex == count) {
          if (i == text.length() - 1) {
            return text.substring(start, i + 1);
          }

          return text.substring(start, i);
        }

        start = i + 1;
      }
    }

    return "";
  }

  /**
   * Replays the deferred text queue onto the screen Graphics after the offscreen image has been
   * drawn. Entries with shadow 1 first get a black copy one pixel down and to the right. Ends by
   * resetting the clip to the full screen.
   */
  final void flushText(Graphics g) {
    for (int i = 0; i < textCount; i++) {
      g.setFont(textFonts[i]);
      g.setClip(textClipX[i], textClipY[i], textClipW[i], textClipH[i]);
      if (textShadow[i] == 1) {
        g.setColor(0);
        g.drawString(textStrings[i], textX[i] + 1, textY[i] + 1, textAnchors[i]);
      }

      g.setColor(textColors[i]);
      g.drawString(textStrings[i], textX[i], textY[i], textAnchors[i]);
    }

    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Sets up the offscreen buffer for a requested logical size, shrinking it to the screen when the
   * screen is smaller and centering it otherwise. Example: a 176x208 screen with a 176x220 request
   * gives canvasHeight 208 and both offsets 0, while a 240x320 screen with the same request gives
   * offsets 32 and 50.
   */
  final void setCanvasSize(int width, int height) {
    canvasWidth = width;
    canvasHeight = height;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // A screen 176 pixels wide or 208 pixels high switches drawText to deferred mode.
    if ((screenWidth == 176) | (screenHeight == 208)) {
      deferText = true;
    }

    // A reported height of 146 is treated as 160 for sizing and offsets.
    if (screenHeight == 146) {
      screenHeight = 160;
    }

    if (screenWidth <= canvasWidth) {
      canvasWidth = (short) screenWidth;
    }

    if (screenHeight <= canvasHeight) {
      canvasHeight = (short) screenHeight;
    }

    offsetX = screenWidth - canvasWidth >> 1;
    offsetY = screenHeight - canvasHeight >> 1;
    offscreenImage = null;
    // graphics must exist before the setFont call below, which sets its font.
    offscreenImage = Image.createImage(canvasWidth, canvasHeight);
    graphics = offscreenImage.getGraphics();
    setFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    random.setSeed(System.currentTimeMillis());
    centerX = canvasWidth >> 1;
    centerY = canvasHeight >> 1;
    needsRedraw = true;
    dirty = true;
    textCount = 0;
    // Gives the anchor fields their MIDP combinations: 20 top-left, 17 top-center, 24 top-right, 6
    // left with vertical center, 3 full center and 33 bottom-center.
    anchorTopLeft = 20;
    anchorTopCenter = 17;
    anchorTopRight = 24;
    anchorLeftCenter = 6;
    anchorCenter = 3;
    anchorBottomCenter = 33;

    // Presets the font of the first 20 queue slots; drawText sets a slot's font again whenever it
    // queues into it.
    for (int i = 0; i < 20; i++) {
      textFonts[i] = currentFont;
    }
  }

  // Fixed-point (x128) cosine and sine tables, filled in by linear interpolation.
  final void initTrigTables() {
    // Key values of 128 times cosine and sine are set about every 22.5 degrees, and the calls
    // below fill the gaps. Entry 360 repeats entry 0, so cos and sin can index 360 directly.
    cosTable[0] = 128;
    cosTable[22] = 117;
    cosTable[45] = 89;
    cosTable[68] = 47;
    cosTable[90] = 0;
    cosTable[112] = -47;
    cosTable[135] = -89;
    cosTable[158] = -117;
    cosTable[180] = -128;
    cosTable[202] = -117;
    cosTable[225] = -89;
    cosTable[248] = -47;
    cosTable[270] = 0;
    cosTable[292] = 47;
    cosTable[315] = 89;
    cosTable[338] = 117;
    cosTable[360] = 128;
    sinTable[0] = 0;
    sinTable[22] = 47;
    sinTable[45] = 89;
    sinTable[68] = 117;
    sinTable[90] = 128;
    sinTable[112] = 117;
    sinTable[135] = 89;
    sinTable[158] = 47;
    sinTable[180] = 0;
    sinTable[202] = -47;
    sinTable[225] = -89;
    sinTable[248] = -117;
    sinTable[270] = -128;
    sinTable[292] = -117;
    sinTable[315] = -89;
    sinTable[338] = -47;
    sinTable[360] = 0;
    this.interpolateTables(0, 22);
    this.interpolateTables(22, 45);
    this.interpolateTables(45, 68);
    this.interpolateTables(68, 90);
    this.interpolateTables(90, 112);
    this.interpolateTables(112, 135);
    this.interpolateTables(135, 158);
    this.interpolateTables(158, 180);
    this.interpolateTables(180, 202);
    this.interpolateTables(202, 225);
    this.interpolateTables(225, 248);
    this.interpolateTables(248, 270);
    this.interpolateTables(270, 292);
    this.interpolateTables(292, 315);
    this.interpolateTables(315, 338);
    this.interpolateTables(338, 360);
  }

  // Reads a text file into lines wrapped to maxWidth; returns the given '#'-separated
  // field of the target line, or "" when the target line is not reached.
  final String readWrappedLine(String path, int targetLine, int field, String[] lineBuf, int firstLine, int maxWidth) {
    // Wrapped lines are stored from lineBuf[firstLine] onward. A targetLine of -1 never matches,
    // so the whole file is loaded and lineCount ends as the index after the last stored line.
    // Example: a line too wide for maxWidth is split by wrapText into a first row and the rest;
    // both are stored, and lineIndex advances twice.
    int lineIndex = firstLine;
    openStream(path);

    while (!streamEnded) {
      String nextLine = readLine();
      if (!streamEnded) {
        String rowText = nextLine;
        // wrapText always returns at least one character, so each pass shortens rowText and the
        // loop ends.
        while (getStringWidth(rowText) > maxWidth) {
          lineBuf[lineIndex] = wrapText(rowText, maxWidth);
          rowText = rowText.substring(lineBuf[lineIndex].length(), rowText.length());
          lineIndex++;
        }

        lineBuf[lineIndex] = rowText;
        // Stops reading at the target line and closes the stream; field -1 returns the whole line.
        if (targetLine == lineIndex) {
          releaseStream();
          lineCount = lineIndex;
          return splitField(lineBuf[lineIndex], field, '#');
        }

        lineIndex++;
      }
    }

    releaseStream();
    lineCount = lineIndex;
    return "";
  }

  /**
   * Starts frame timing afresh. Call it before a loop of frameDelay calls so that time spent
   * earlier does not count as lag.
   */
  final void resetTimer() {
    frameStartMs = System.currentTimeMillis();
    frameDebt = 0L;
    drawEnabled = true;
  }

  /**
   * Positive codes index keyHeld, and negative codes index negativeKeyHeld by magnitude; code 0
   * always reads false. Codes outside -99 to 99 throw, because the arrays have 100 entries.
   */
  final boolean isKeyHeld(int key) {
    if (key > 0) {
      return keyHeld[key];
    } else {
      return key < 0 ? negativeKeyHeld[-key] : false;
    }
  }

  /**
   * Stops and releases the player and closes the source stream of a slot. Does nothing when the
   * slot has no stream, and keeps the slot's volume control entry.
   */
  final void closeSound(int slot) {
    if (soundStreams[slot] != null) {
      try {
        stopSound(slot);
        if (soundPlayers[slot] != null) {
          soundPlayers[slot].deallocate();
          soundPlayers[slot].close();
        }
        soundPlayers[slot] = null;
        soundStreams[slot].close();
        soundStreams[slot] = null;
      } catch (IOException ioException) {
      }
    }
  }

  final boolean isLeftHeld() {
    return isKeyHeld(-3)
        | isKeyHeld(-12)
        | isKeyHeld(-61)
        | isKeyHeld(3)
        | isKeyHeld(12)
        | isKeyHeld(61);
  }

  /**
   * Reads bytes through readByte up to a CR, an LF, the end of data (-1) or a zero byte, and
   * returns them without the terminator as a string in the default encoding. At the end of data it
   * sets streamEnded and still returns the partial line.
   */
  final String readLine() {
    // This buffer limits lines to 512 bytes.
    byte[] buffer = new byte[512];
    int position = 0;
    char character = '\0';
    int nextByte = -2;

    while (character != '\n'
        && character != '\r'
        && nextByte != -1
        && nextByte != 0) {
      if ((nextByte = readByte()) == -1 | nextByte == 0) {
        streamEnded = true;
      }

      if ((character = (char) (byte) nextByte) != '\n'
          && character != '\r'
          && nextByte != -1
          && nextByte != 0) {
        buffer[position] = (byte) nextByte;
        position++;
      }
    }

    // Consumes one more byte after the terminator, which for a CR LF ending is the LF.
    readByte();
    return new String(buffer, 0, position);
  }

  /**
   * Loads "pictureName.png" into slot id. The lowercased JAR resource is tried first, recolored
   * through createPalettedImage when usePalette is on. If that throws IOException, the pack is
   * searched by the file's base name; a decode failure there is only logged and leaves the slot as
   * it was.
   */
  public final void loadImage(int id, String pictureName) {
    String fileName = new StringBuffer().append(pictureName).append(".png").toString();

    try {
      if (!usePalette) {
        bobImages[id] = Image.createImage(fileName.toLowerCase());
      } else {
        loadImageWithPalette(id, fileName.toLowerCase(), paletteData);
      }
    } catch (IOException ioException) {
      byte[] data;
      if ((data = readEntry(fileName)) != null) {
        try {
          bobImages[id] = Image.createImage(data, 0, data.length);
        } catch (Exception decodeError) {
          System.out.println(new StringBuffer().append("LoadBob Failed From Res: ").append(fileName).toString());
        }
      }
    }

    // Each load advances the progress bar when showProgress is set.
    if (showProgress) {
      drawProgress("", 0);
    }
  }

  final void loadImageWithPalette(int id, String name, byte[] palette) {
    bobImages[id] = createPalettedImage(name, palette);
  }

  // Loads a PNG, replaces the colors of its PLTE chunk with the given palette
  // and rewrites the chunk CRC before decoding.
  final Image createPalettedImage(String name, byte[] palette) {
    // Takes the PNG bytes from the JAR when openResource finds the name, and from the pack
    // otherwise; returns null when neither source works.
    byte[] rawBytes;
    int length;
    if (!openResource(name)) {
      if ((rawBytes = readEntry(name)) == null) {
        return null;
      }

      length = rawBytes.length;
    } else {
      // The length comes from a separate pass so the whole file can be read into one array with
      // readFully.
      if ((length = readResourceLength(name)) == -1) {
        return null;
      }

      DataInputStream inputStream = new DataInputStream(resourceStream);
      rawBytes = new byte[length];

      try {
        inputStream.readFully(rawBytes);
        inputStream.close();
      } catch (Exception e) {
        try {
          inputStream.close();
        } catch (Exception closeError) {
        }

        System.out.println("Error Creating Image1");
        System.out.println(e.getMessage());
        return null;
      }
    }

    int matchCount = 0;
    int paletteColors = 0;
    int position;
    // Scans for the bytes 'P', 'L', 'T', 'E'. On each step, paletteColors is recomputed from the
    // two bytes before the current one; when 'P' is found, these are the low half of the chunk's
    // big-endian length, divided by 3. Example: a length ending 00 30 gives 48 / 3 = 16 colors.
    // The loop's own increment leaves position on the first palette byte.
    for (position = 0; position < rawBytes.length && matchCount < 4; position++) {
      if (position > 1) {
        paletteColors = ((rawBytes[position - 1] & 0xff) + ((rawBytes[position - 2] & 0xff) << 8)) / 3;
      }

      if (rawBytes[position] == 80) {
        matchCount = 1;
        position++;
        if (rawBytes[position] == 76) {
          matchCount++;
          position++;
          if (rawBytes[position] == 84) {
            matchCount++;
            position++;
            if (rawBytes[position] == 69) {
              matchCount++;
            }
          }
        }
      }
    }

    int paletteStart = position;
    // A PNG without a PLTE chunk is decoded unchanged.
    if (matchCount < 4) {
      System.out.println(new StringBuffer().append("Error, file ").append(name).append(" doesn't contain a palette!")
          .toString());
    } else {
      // Copies palette triples over the chunk data, stopping at whichever runs out first, the
      // given palette or the chunk's color count, so the PNG keeps its size.
      for (int i = 0; i < palette.length && i / 3 < paletteColors; i += 3) {
        rawBytes[position] = palette[i];
        position++;
        rawBytes[position] = palette[i + 1];
        position++;
        rawBytes[position] = palette[i + 2];
        position++;
      }

      // The CRC covers the four type bytes and the color data, as PNG defines, and is written
      // big-endian into the four bytes right after the data.
      long crc = computeCrc(rawBytes, paletteStart - 4, paletteStart + paletteColors * 3);
      int crcPosition = paletteStart + paletteColors * 3;
      rawBytes[crcPosition] = (byte) (int) ((crc & ~0xffffffL) >> 24);
      rawBytes[crcPosition + 1] = (byte) (int) ((crc & 0xff0000L) >> 16);
      rawBytes[crcPosition + 2] = (byte) (int) ((crc & 0xff00L) >> 8);
      rawBytes[crcPosition + 3] = (byte) (int) (crc & 0xffL);
    }

    Image image;
    try {
      image = Image.createImage(rawBytes, 0, length);
    } catch (Exception e) {
      return null;
    }

    System.gc();
    return image;
  }

  /**
   * Restores the clip saved by the matching pushClip. Extra pops stop at depth 0 and restore the
   * first saved rectangle again.
   */
  final void popClip() {
    clipDepth--;
    if (clipDepth < 0) {
      clipDepth = 0;
    }

    graphics.setClip(clipSavedX[clipDepth], clipSavedY[clipDepth], clipSavedW[clipDepth], clipSavedH[clipDepth]);
  }

  /**
   * Reads a text palette: two lines are skipped, the third gives a color count, and each following
   * line holds 'red green blue' as decimal numbers separated by spaces. A number that fails to
   * parse stops the load and keeps the colors read so far; paletteData has room for 32 colors.
   */
  final void loadPalette(String resourceName) {
    openStream(resourceName);
    readLine();
    readLine();

    try {
      int colorCount = Integer.parseInt(readLine());

      for (int i = 0; i < colorCount; i++) {
        String entry = readLine();
        int red = Integer.parseInt(splitField(entry, 1, ' '));
        int green = Integer.parseInt(splitField(entry, 2, ' '));
        int blue = Integer.parseInt(splitField(entry, 3, ' '));
        paletteData[i * 3 + 0] = (byte) red;
        paletteData[i * 3 + 1] = (byte) green;
        paletteData[i * 3 + 2] = (byte) blue;
      }
    } catch (NumberFormatException e) {
    }

    releaseStream();
  }

  /**
   * Prepares a slot for playback. Any previous player in the slot is closed. A player is then
   * created from the lowercased resource with the given MIME type, realized and prefetched, and
   * its volume control is stored. The short play and stop at volume 1 starts the player once,
   * unless masterVolume is 0. Any failure is logged and the slot is closed again.
   */
  final void loadSound(int slot, String fileName, String mimeType) {
    if (soundStreams[slot] != null) {
      closeSound(slot);
    }

    try {
      soundStreams[slot] = getClass().getResourceAsStream(fileName.toLowerCase());
      soundPlayers[slot] = Manager.createPlayer(soundStreams[slot], mimeType);
      soundPlayers[slot].realize();
      volumeControls[slot] = (VolumeControl) soundPlayers[slot].getControl("VolumeControl");
      soundPlayers[slot].prefetch();
      playSound(slot, 1, 1, 1);
      stopSound(slot);
    } catch (Exception exception) {
      System.out.println(new StringBuffer().append("NoSound ").append(fileName).append(" ").append(exception.toString())
          .append(" >> ").append(soundPlayers[slot]).toString());
      closeSound(slot);
    }
  }

  // Reads a .stb sprite table: per frame four big-endian 16-bit values
  // (offset x, offset y, width, height).
  final void loadSprite(int group, String resourceName, int startFrame) {
    // The file is measured first so the buffer fits it exactly. frameCount is size / 8, which
    // drops any trailing partial record. Frame i goes to index startFrame + i, and
    // spriteGroupStart[group] records startFrame only after all frames are read.
    resourceStream = null;
    int size;
    if ((size = getResourceSize(new StringBuffer().append(resourceName.toLowerCase()).append(".stb").toString())) == 0) {
      return;
    }

    streamBuffer = null;
    System.gc();
    streamBuffer = new byte[size];
    int frameCount = size / 8;
    resourceStream = getClass()
        .getResourceAsStream(new StringBuffer().append(resourceName.toLowerCase()).append(".stb").toString());

    try {
      new DataInputStream(resourceStream).readFully(streamBuffer);
      resourceStream.close();

      for (int i = 0; i < frameCount; i++) {
        int high;
        int low;
        // Java bytes are signed, so 256 is added to negative values to read them as unsigned.
        // Example: bytes 0x01 and 0x2C give (1 << 8) + 44 = 300.
        if ((high = streamBuffer[(i << 3) + 0]) < 0) {
          high += 256;
        }

        if ((low = streamBuffer[(i << 3) + 1]) < 0) {
          low += 256;
        }

        int offsetXValue = (high << 8) + low;
        if ((high = streamBuffer[(i << 3) + 2]) < 0) {
          high += 256;
        }

        if ((low = streamBuffer[(i << 3) + 3]) < 0) {
          low += 256;
        }

        int offsetYValue = (high << 8) + low;
        if ((high = streamBuffer[(i << 3) + 4]) < 0) {
          high += 256;
        }

        if ((low = streamBuffer[(i << 3) + 5]) < 0) {
          low += 256;
        }

        int widthValue = (high << 8) + low;
        if ((high = streamBuffer[(i << 3) + 6]) < 0) {
          high += 256;
        }

        if ((low = streamBuffer[(i << 3) + 7]) < 0) {
          low += 256;
        }

        int heightValue = (high << 8) + low;
        frameOffsetX[i + startFrame] = offsetXValue;
        frameOffsetY[i + startFrame] = offsetYValue;
        frameWidths[i + startFrame] = widthValue;
        frameHeights[i + startFrame] = heightValue;
      }

      spriteGroupStart[group] = startFrame;
    } catch (IOException ioException) {
      // On a read error, no frames and no group start are recorded.
      resourceStream = null;
    }
  }

  /**
   * Remainder that is never negative for a positive denominator, for example modulo(-90, 360) =
   * -90 + 360 = 270. A zero denominator gives 0 instead of throwing.
   */
  final int modulo(int numerator, int denominator) {
    if (denominator == 0) {
      return 0;
    } else {
      int remainder = numerator - numerator / denominator * denominator;
      if (remainder < 0) {
        remainder += denominator;
      }

      return remainder;
    }
  }

  /**
   * Overwrites record id with the string's bytes. Returns false on any failure, including an id
   * that does not exist.
   */
  final boolean writeRecord(String text, int id) {
    text.length();
    byte[] data = null;
    data = text.getBytes();

    try {
      recordStore.setRecord(id, data, 0, data.length);
      return true;
    } catch (Exception exception) {
      return false;
    }
  }

  /**
   * Number of records in the store, or -1 when the query fails.
   */
  final int getRecordCount(RecordStore store) {
    int numRecords = -1;

    try {
      numRecords = store.getNumRecords();
    } catch (Exception exception) {
    }

    return numRecords;
  }

  /**
   * Fire accepts six codes; 13 also counts as right, and 48 also acts as key 0 in handleTextInput.
   */
  final boolean isFireHeld() {
    return isKeyHeld(-6)
        | isKeyHeld(-5)
        | isKeyHeld(13)
        | isKeyHeld(32)
        | isKeyHeld(-32)
        | isKeyHeld(48);
  }

  /**
   * Opens the named store, creating it if it is missing; a failure leaves recordStore as it was.
   */
  final void openRecordStore(String name) {
    try {
      recordStore = RecordStore.openRecordStore(name, true);
    } catch (Exception exception) {
    }
  }

  /**
   * Prepares buffered reading for readLine and readByte. It resets the counters, measures the
   * resource (which reads and closes it once), then reopens it and allocates the buffer. Returns
   * false for a missing or empty resource; pair each call with releaseStream.
   */
  final boolean openStream(String resourcePath) {
    streamEnded = false;
    streamLimit = 0;
    streamPosition = 0;
    streamOffset = 0;
    resourceStream = null;
    resourceSize = getResourceSize(resourcePath.toLowerCase());
    if (resourceSize == 0) {
      return false;
    }

    resourceStream = getClass().getResourceAsStream(resourcePath.toLowerCase());
    if (resourceStream == null) {
      return false;
    }

    streamBuffer = null;
    streamBuffer = new byte[bufferSize];
    if (resourceStream == null) {
      return false;
    }

    return true;
  }

  /**
   * showScroller calls this once per frame. While enabled, it restarts the slot whenever it is not
   * the current playing sound, so a finished track starts again. When disabled, it stops the slot
   * if it is playing. The volume set first goes to slot 1.
   */
  final void setSoundOn(int slot, boolean enable) {
    if (enable) {
      if (!isPlaying(slot)) {
        setVolume(1, volumeLevel);
        playSound(slot, 0, volumeLevel, 1);
      }
    } else {
      if (isPlaying(slot)) {
        stopSound(slot);
      }
    }
  }

  /**
   * Starts a slot with a volume and loop count, letting only one slot play at a time. A playing
   * slot keeps the sound when its priority is higher. Example: with slot 3 at priority 5 playing,
   * slot 4 at priority 2 is refused, while slot 4 at priority 5 or more stops slot 3 and starts.
   * Returns false for an empty slot, zero master volume or a player error.
   */
  final boolean playSound(int slot, int channel, int volume, int loopCount) {
    if (soundPlayers[slot] == null) {
      return false;
    }

    // A master volume of 0 stops both the current slot and the requested one.
    if (masterVolume == 0) {
      if (currentSound != 0 && soundPlayers[currentSound] != null && isPlaying(currentSound)) {
        stopSound(currentSound);
      }

      stopSound(slot);
      currentSound = 0;
      return false;
    }

    if (currentSound > 0 && currentSound != slot && soundPlayers[currentSound] != null && isPlaying(currentSound)) {
      if (soundPriorities[currentSound] > soundPriorities[slot]) {
        return false;
      }

      stopSound(currentSound);
      currentSound = 0;
    }

    try {
      // Restarting the current slot stops it first.
      if (slot == currentSound && soundPlayers[slot] != null) {
        stopSound(slot);
      }

      setVolume(slot, volume);
      soundPlayers[slot].setLoopCount(loopCount);
      soundPlayers[slot].start();
      currentSound = slot;
      return true;
    } catch (Exception e) {
      currentSound = 0;
      return false;
    }
  }

  /**
   * True only for the slot recorded in currentSound whose player is in the STARTED state; a player
   * that has finished on its own counts as not playing.
   */
  final boolean isPlaying(int slot) {
    return soundPlayers[slot] != null && (soundPlayers[slot].getState() == Player.STARTED) & slot == currentSound;
  }

  /**
   * Draws the image in slot id with an MIDP anchor. An empty slot makes drawImage throw
   * NullPointerException, which is logged and skipped.
   */
  final void drawBob(int id, int x, int y, int anchor) {
    if (drawEnabled) {
      try {
        graphics.drawImage(bobImages[id], x, y, anchor);
      } catch (Exception exception) {
        System.out.println(new StringBuffer().append("Bob[").append(id).append("] ").append(exception.getMessage())
            .toString());
      }
    }
  }

  /**
   * Draws one frame of a sprite sheet: the clip is narrowed to the frame's box, and the whole
   * sheet is drawn shifted so the frame's sheet offset lands on that box. With a frame width of
   * 20, alignX 0 puts the left edge at x - 10, 1 at x and 2 at x + 10; alignY works the same way
   * vertically. frame indexes the shared frame tables directly.
   */
  final void drawBobCell(int id, int frame, int x, int y, int alignX, int alignY) {
    if (drawEnabled) {
      pushClip();

      try {
        int left = x + (alignX - 1) * (frameWidths[frame] + 1 >> 1);
        int top = y + (alignY - 1) * (frameHeights[frame] + 1 >> 1);
        graphics.clipRect(left, top, frameWidths[frame], frameHeights[frame]);
        // Boxes that start beyond the right or bottom edge are skipped. clipRect intersects with
        // the current clip, which popClip then restores.
        if (top <= canvasHeight && left <= canvasWidth) {
          graphics.drawImage(bobImages[id], left - frameOffsetX[frame], top - frameOffsetY[frame], anchorTopLeft);
        }
      } catch (Exception e) {
      }

      popClip();
    }
  }

  /**
   * Draws flag design flagId, 0 to 35, as a 15 by 10 pixel picture with its top-left corner at
   * startX, startY, built from filled rectangles and lines. A nonzero shadowSize first draws a
   * grey 15 by 10 block offset by that many pixels. Ids outside the range draw only the shadow,
   * and the color in effect before the call is restored at the end.
   */
  final void drawFlag(int flagId, int startX, int startY, int shadowSize) {
    if (!drawEnabled) {
      return;
    } else {
      int savedColor = graphics.getColor();
      int i;
      if (shadowSize != 0) {
        graphics.setColor(100, 100, 100);
        drawPrimitive(2, startX + shadowSize, startY + shadowSize, 15, 10);
      }

      if (flagId == 0) {
        graphics.setColor(255, 255, 255);
        drawPrimitive(1, startX, startY, 14, 9);
      }

      if (flagId == 1) {
        graphics.setColor(225, 0, 0);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(230, 230, 230);

        for (i = 0; i < 10; i += 2) {
          drawPrimitive(0, startX, startY + i, startX + 15, startY + i);
        }

        graphics.setColor(0, 0, 225);
        drawPrimitive(2, startX, startY, 5, 5);
      } else if (flagId == 2) {
        graphics.setColor(0, 190, 0);
        drawPrimitive(2, startX, startY, 5, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX + 5, startY, 5, 10);
        graphics.setColor(255, 0, 0);
        drawPrimitive(2, startX + 10, startY, 5, 10);
      } else if (flagId == 3) {
        graphics.setColor(250, 250, 250);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(0, 0, 225);
        drawPrimitive(2, startX, startY + 1, 15, 2);
        drawPrimitive(2, startX, startY + 7, 15, 2);
        drawPrimitive(0, startX + 5, startY + 4, startX + 9, startY + 4);
        drawPrimitive(0, startX + 7, startY + 2, startX + 7, startY + 6);
        drawPrimitive(0, startX + 5, startY + 5, startX + 9, startY + 5);
      } else if (flagId == 4) {
        graphics.setColor(0, 225, 0);
        drawPrimitive(2, startX, startY, 5, 10);
        graphics.setColor(250, 250, 250);
        drawPrimitive(2, startX + 5, startY, 5, 10);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX + 10, startY, 5, 10);
        graphics.setColor(190, 190, 0);
        drawPrimitive(2, startX + 6, startY + 3, 3, 4);
      } else if (flagId == 5) {
        graphics.setColor(200, 0, 0);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX + 5, startY, 2, 10);
        drawPrimitive(2, startX, startY + 4, 15, 2);
      } else if (flagId == 6) {
        graphics.setColor(0, 0, 0);
        drawPrimitive(2, startX, startY, 5, 10);
        graphics.setColor(190, 190, 0);
        drawPrimitive(2, startX + 5, startY, 5, 10);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX + 10, startY, 5, 10);
      } else if (flagId == 7) {
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(190, 0, 0);
        graphics.fillArc(startX + 5, startY + 3, 5, 5, 0, 360);
      } else if (flagId == 8) {
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(0, 0, 190);
        drawPrimitive(2, startX + 5, startY, 2, 10);
        drawPrimitive(2, startX, startY + 4, 15, 2);
      } else if (flagId == 9) {
        graphics.setColor(0, 190, 0);
        drawPrimitive(2, startX, startY, 5, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX + 5, startY, 5, 10);
        graphics.setColor(190, 100, 0);
        drawPrimitive(2, startX + 10, startY, 5, 10);
      } else if (flagId == 10) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(0, 0, 230);
        drawPrimitive(2, startX + 5, startY, 2, 10);
        drawPrimitive(2, startX, startY + 4, 15, 2);
      } else if (flagId == 11) {
        graphics.setColor(0, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(190, 190, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 12) {
        graphics.setColor(50, 50, 190);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(200, 200, 0);
        drawPrimitive(2, startX + 5, startY, 2, 10);
        drawPrimitive(2, startX, startY + 4, 15, 2);
      } else if (flagId == 13) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(230, 230, 0);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 14) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(0, 0, 190);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 15) {
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(54, 125, 171);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 16) {
        graphics.setColor(0, 0, 190);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(0, startX + 1, startY, startX + 15, startY + 9);
        drawPrimitive(0, startX + 14, startY, startX, startY + 9);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX + 7, startY, 2, 10);
        drawPrimitive(2, startX, startY + 4, 15, 2);
      } else if (flagId == 17) {
        graphics.setColor(100, 100, 190);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(230, 230, 230);

        for (i = 1; i < 10; i += 2) {
          drawPrimitive(0, startX, startY + i, startX + 14, startY + i);
        }

        graphics.setColor(100, 100, 190);
        drawPrimitive(2, startX, startY, 5, 5);
        graphics.setColor(230, 230, 230);
        drawPrimitive(0, startX + 2, startY, startX + 2, startY + 4);
        drawPrimitive(0, startX, startY + 2, startX + 4, startY + 2);
      } else if (flagId == 18) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX + 7, startY + 2, 2, 6);
        drawPrimitive(2, startX + 5, startY + 4, 6, 2);
      } else if (flagId == 19) {
        graphics.setColor(250, 250, 250);
        drawPrimitive(2, startX + 5, startY, 5, 10);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 5, 10);
        drawPrimitive(2, startX + 10, startY, 5, 10);
        drawPrimitive(2, startX + 6, startY + 3, 3, 3);
        drawPrimitive(0, startX + 7, startY + 2, startX + 7, startY + 7);
      } else if (flagId == 20) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
        graphics.setColor(0, 0, 0);
        drawPrimitive(0, startX + 6, startY + 5, startX + 8, startY + 5);
        drawPrimitive(0, startX + 7, startY + 2, startX + 7, startY + 6);
        drawPrimitive(0, startX + 5, startY + 4, startX + 9, startY + 4);
      } else if (flagId == 21) {
        graphics.setColor(50, 50, 190);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(0, startX + 10, startY + 2, startX + 10, startY + 2);
        drawPrimitive(0, startX + 3, startY + 7, startX + 3, startY + 7);
        drawPrimitive(0, startX + 13, startY + 4, startX + 13, startY + 4);
        graphics.setColor(50, 50, 190);
        drawPrimitive(2, startX, startY, 7, 5);
        graphics.setColor(230, 230, 230);
        drawPrimitive(0, startX, startY, startX + 7, startY + 5);
        drawPrimitive(0, startX + 7, startY, startX, startY + 5);
        graphics.setColor(190, 0, 0);
        drawPrimitive(0, startX + 4, startY, startX + 4, startY + 5);
        drawPrimitive(0, startX, startY + 3, startX + 7, startY + 3);
      } else if (flagId == 22) {
        graphics.setColor(0, 0, 230);
        drawPrimitive(2, startX, startY, 5, 10);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX + 5, startY, 5, 10);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX + 10, startY, 5, 10);
      } else if (flagId == 23) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 5);
        graphics.setColor(0, 0, 190);
        drawPrimitive(2, startX, startY + 5, 15, 5);
        graphics.setColor(0, 0, 0);
        drawPrimitive(2, startX, startY + 1, 2, 8);
        drawPrimitive(2, startX + 2, startY + 3, 2, 4);
        graphics.setColor(0, 190, 0);
        drawPrimitive(0, startX, startY, startX + 5, startY + 5);
        drawPrimitive(0, startX, startY + 9, startX + 4, startY + 5);
        drawPrimitive(2, startX + 5, startY + 4, 10, 2);
      } else if (flagId == 24) {
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(250, 250, 250);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(0, 0, 190);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 25) {
        graphics.setColor(255, 255, 255);
        drawPrimitive(2, startX, startY, 15, 5);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 5, 15, 5);
        graphics.setColor(0, 0, 190);
        drawPrimitive(2, startX, startY + 2, 3, 6);
        drawPrimitive(0, startX, startY, startX + 5, startY + 5);
        drawPrimitive(0, startX, startY + 9, startX + 4, startY + 5);
        drawPrimitive(0, startX, startY + 1, startX + 4, startY + 5);
        drawPrimitive(0, startX, startY + 8, startX + 3, startY + 5);
      } else if (flagId == 26) {
        graphics.setColor(240, 240, 0);
        drawPrimitive(2, startX, startY, 15, 4);
        graphics.setColor(0, 190, 190);
        drawPrimitive(2, startX, startY + 5, 15, 4);
        graphics.setColor(120, 215, 85);
        drawPrimitive(2, startX, startY + 4, 15, 1);
      } else if (flagId == 27) {
        graphics.setColor(0, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(250, 0, 0);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(0, 190, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 28) {
        graphics.setColor(0, 190, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(190, 190, 0);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 29) {
        graphics.setColor(50, 50, 250);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(225, 225, 225);
        drawPrimitive(2, startX, startY + 2, 15, 2);
        drawPrimitive(2, startX, startY + 6, 15, 2);
        graphics.setColor(190, 0, 0);
        drawPrimitive(2, startX, startY + 2, 3, 6);
        drawPrimitive(0, startX, startY, startX + 5, startY + 5);
        drawPrimitive(0, startX, startY + 9, startX + 4, startY + 5);
        drawPrimitive(0, startX, startY + 1, startX + 4, startY + 5);
        drawPrimitive(0, startX, startY + 8, startX + 3, startY + 5);
      } else if (flagId == 30) {
        graphics.setColor(0, 136, 0);
        drawPrimitive(2, startX, startY, 6, 10);
        graphics.setColor(240, 0, 0);
        drawPrimitive(2, startX + 6, startY, 9, 10);
        graphics.setColor(232, 152, 0);
        drawRoundShape(3, startX + 3, startY + 2, 6, 6, 20, 20);
        graphics.setColor(248, 248, 248);
        drawPrimitive(0, startX + 5, startY + 3, startX + 6, startY + 4);
        graphics.setColor(64, 64, 64);
        drawPrimitive(0, startX + 4, startY + 3, startX + 5, startY + 4);
        drawPrimitive(0, startX + 6, startY + 3, startX + 7, startY + 4);
      } else if (flagId == 31) {
        graphics.setColor(240, 0, 0);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(248, 248, 248);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(0, 16, 136);
        drawPrimitive(2, startX, startY + 7, 15, 3);
        graphics.setColor(240, 0, 0);
        drawPrimitive(0, startX + 5, startY + 3, startX + 8, startY + 6);
        drawPrimitive(0, startX + 7, startY + 3, startX + 9, startY + 5);
        drawPrimitive(0, startX + 5, startY + 5, startX + 7, startY + 7);
        drawPrimitive(0, startX + 9, startY + 3, startX + 9, startY + 3);
        graphics.setColor(16, 88, 248);
        drawPrimitive(0, startX + 5, startY + 2, startX + 9, startY + 2);
      } else if (flagId == 32) {
        graphics.setColor(255, 255, 255);
        drawPrimitive(2, startX, startY, 15, 10);
        graphics.setColor(240, 0, 0);
        drawPrimitive(2, startX + 6, startY, 3, 10);
        drawPrimitive(2, startX, startY + 4, 15, 2);
      } else if (flagId == 33) {
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(94, 176, 13);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(200, 0, 0);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 34) {
        graphics.setColor(166, 31, 11);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(230, 230, 230);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(166, 31, 11);
        drawPrimitive(2, startX, startY + 7, 15, 3);
      } else if (flagId == 35) {
        graphics.setColor(255, 255, 255);
        drawPrimitive(2, startX, startY, 15, 3);
        graphics.setColor(29, 29, 177);
        drawPrimitive(2, startX, startY + 3, 15, 4);
        graphics.setColor(222, 0, 41);
        drawPrimitive(2, startX, startY + 7, 15, 3);
        graphics.setColor(255, 255, 255);
        drawPrimitive(1, startX + 2, startY + 2, 4, 5);
        graphics.setColor(222, 0, 41);
        drawPrimitive(1, startX + 1, startY + 7, 1, 1);
        drawPrimitive(1, startX + 6, startY + 7, 1, 1);
        graphics.setColor(255, 0, 0);
        drawPrimitive(2, startX + 3, startY + 3, 3, 2);
      }

      graphics.setColor(savedColor);
    }
  }

  /**
   * Type 0 draws a line between two points, type 1 an outlined rectangle and type 2 a filled
   * rectangle of the given size, and type 5 a line from x, y by a relative offset. Other types
   * draw nothing.
   */
  final void drawPrimitive(int primitiveType, int x, int y, int x2OrWidth, int y2OrHeight) {
    if (!drawEnabled) {
      return;
    } else {
      if (primitiveType == 0) {
        graphics.drawLine(x, y, x2OrWidth, y2OrHeight);
      }

      if (primitiveType == 1) {
        graphics.drawRect(x, y, x2OrWidth, y2OrHeight);
      }

      if (primitiveType == 2) {
        graphics.fillRect(x, y, x2OrWidth, y2OrHeight);
      }

      if (primitiveType == 5) {
        graphics.drawLine(x, y, x + x2OrWidth, y + y2OrHeight);
      }
    }
  }

  /**
   * Type 3 outlines and type 4 fills a rounded rectangle; other types draw nothing.
   */
  final void drawRoundShape(int shapeType, int x, int y, int width, int height, int arcW, int arcH) {
    if (!drawEnabled) {
      return;
    } else {
      if (shapeType == 3) {
        graphics.drawRoundRect(x, y, width, height, arcW, arcH);
      }

      if (shapeType == 4) {
        graphics.fillRoundRect(x, y, width, height, arcW, arcH);
      }
    }
  }

  /**
   * Animates a framed label sliding up from the bottom edge, at the left for side -1 and at the
   * right for side 1, one step per call. slideStep advances by 6 while it is below 90, or on every
   * call when instant is true, and drawing stops once it reaches 180.
   */
  final void slideMessage(String text, int side, int fill, int border, boolean instant) {
    if (drawEnabled & slideStep < 180) {
      // Selects the system face, plain style and small size (0, 0, 8 in MIDP); this also changes
      // currentFont for later text.
      setFont(0, 0, 8);
      if ((slideStep < 90) | instant) {
        slideStep += 6;
      }

      fillColor = fill;
      borderColor = border;
      int textWidth = getStringWidth(text) + 2;
      int boxHeight = fontLineHeight + 2;
      int curveStep;
      // curveStep follows slideStep up to 40, holds at 40 between 40 and 140, then follows
      // slideStep again. The box therefore rises, stays up, and sinks as the angle nears 180.
      // Example: with a 12-pixel font, boxHeight is 14 and sin(40) is 79, so the top is
      // canvasHeight - (79 * 14 >> 6) = canvasHeight - 17.
      if ((slideStep < 40) | (slideStep > 140)) {
        curveStep = slideStep;
      } else {
        curveStep = 40;
      }

      int top = canvasHeight - (sin(curveStep) * boxHeight >> 6);
      if (side == -1) {
        drawFrame(1, top, textWidth, boxHeight, 8, 8);
        drawText(0, 3, top - 10 + fontLineHeight, text, 1);
      }

      if (side == 1) {
        drawFrame(canvasWidth - textWidth - 1, top, textWidth, boxHeight, 8, 8);
        drawText(0, canvasWidth - textWidth + 1, top - 8, text, 1);
      }
    }
  }

  // Draws image 1 scrolling horizontally inside the shape of image 2.
  final void drawSwayingImage(int cx, int cy, int targetSwayX, int targetSwayY, boolean marker) {
    // Does nothing until slot 2 holds an image. Each call eases swayX and swayY toward their
    // targets by a quarter of the gap plus one pixel, so the gap always closes. Example: moving
    // from 0 toward -2 adds (-2 >> 2) + sign(-2) = -1 - 1 = -2.
    if (bobImages[2] != null) {
      swayX += (targetSwayX - swayX >> 2) + sign(targetSwayX - swayX);
      swayY += (targetSwayY - swayY >> 2) + sign(targetSwayY - swayY);
      // scrollOffset wraps the scroll into one image width; with a width of 100 and swayX at -2,
      // it is (2 + 100) % 100 = 2.
      int scrollOffset = (-swayX + getBobWidth(1)) % getBobWidth(1);
      if (drawEnabled) {
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipW = graphics.getClipWidth();
        int savedClipH = graphics.getClipHeight();
        // The clip is narrowed to the part of the slot 2 image that lies inside the current clip,
        // and is restored at the end.
        int imgX = cx - (getBobWidth(2) >> 1);
        int imgY = cy - (getBobHeight(2) >> 1);
        int imgW = getBobWidth(2);
        int imgH = getBobHeight(2);
        if (savedClipX > imgX) {
          imgW -= savedClipX - imgX;
          imgX = savedClipX;
        }

        if (savedClipY > imgY) {
          imgH -= savedClipY - imgY;
          imgY = savedClipY;
        }

        if (savedClipW < imgW) {
          imgW = savedClipW;
        }

        if (savedClipH < imgH) {
          imgH = savedClipH;
        }

        graphics.setClip(imgX, imgY, imgW, imgH);
        // Three copies of image 1, one width apart, cover the window for any scroll offset, and
        // image 2 is drawn on top of them.
        drawBob(1, cx + scrollOffset + (getBobWidth(1) >> 1), cy, anchorCenter);
        drawBob(1, cx + scrollOffset - (getBobWidth(1) >> 1), cy, anchorCenter);
        drawBob(1, cx + scrollOffset - (getBobWidth(1) >> 1) - getBobWidth(1), cy, anchorCenter);
        if (bobImages[2] != null) {
          drawBob(2, cx, cy, anchorCenter);
        }

        // marker adds a small red dot centered on the top edge of image 2, shifted down by swayY.
        if (drawEnabled & marker) {
          graphics.setColor(255, 0, 0);
          drawRoundShape(4, cx - 2, cy + swayY - 2 - (getBobHeight(2) >> 1), 4, 4, 4, 4);
        }

        graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
      }
    }
  }

  /**
   * Packs the channels into 0xRRGGBB; for example, (190, 190, 190) gives 0xBEBEBE.
   */
  final int packColor(int red, int green, int blue) {
    return blue + (green << 8) + (red << 8 << 8);
  }

  /**
   * Scales the absolute value of nextInt into the range 0 to limit, using long arithmetic to avoid
   * overflow. limit itself comes out only when nextInt returns Integer.MAX_VALUE or
   * Integer.MIN_VALUE. Example: limit 10 and a value of 1073741823 give 10 * 1073741823 /
   * 2147483647 = 4.
   */
  final int randomInt(int limit) {
    long randomMax = 2147483647L;
    long randomValue;
    if ((randomValue = random.nextInt()) < 0L) {
      randomValue = -randomValue;
    }

    return (int) (limit * randomValue / randomMax);
  }

  /**
   * Returns the next byte as a signed value, -1 at the end of data, or 0 when a read fails, which
   * readLine also treats as the end. When streamPosition passes streamLimit, the next chunk is
   * read and streamOffset is set so the index works out. Example with bufferSize 1024: after the
   * second full chunk, streamLimit is 2048 and streamOffset 2048, so position 1025 maps to 1025 -
   * 2048 + 1023 = 0.
   */
  final int readByte() {
    streamPosition++;
    if (streamPosition > streamLimit) {
      int bytesRead;
      try {
        if ((bytesRead = resourceStream.read(streamBuffer)) == -1 | bytesRead == 0) {
          return -1;
        }
      } catch (Exception e) {
        return 0;
      }

      streamOffset = streamLimit + bufferSize;
      streamLimit += bytesRead;
    }

    return streamBuffer[streamPosition - streamOffset + bufferSize - 1];
  }

  /**
   * Builds the string one byte per char; returns the text "null" when the record cannot be read.
   */
  final String readRecord(int id) {
    String text = "";

    try {
      byte[] data = recordStore.getRecord(id);

      for (int i = 0; i < data.length; i++) {
        text = new StringBuffer().append(text).append((char) data[i]).toString();
      }

      return text;
    } catch (Exception exception) {
      return "null";
    }
  }

  /**
   * Reads one file out of the pack loaded by loadPack. Directories are cut from name, and the base
   * name is matched exactly, case included, against the directory, with the last match winning.
   * The entry's bytes are then read after skipping to its offset. Returns null when the name is
   * not listed; on a read error the array comes back partly filled.
   */
  public final byte[] readEntry(String name) {
    int nameIndex = -1;
    int nameStart = 0;

    for (int i = 0; i < name.length(); i++) {
      if (name.charAt(i) == '/') {
        nameStart = i + 1;
      }
    }

    String baseName = name.substring(nameStart);

    for (int i = 0; i < packNames.length; i++) {
      if (packNames[i].equals(baseName)) {
        nameIndex = i;
      }
    }

    if (nameIndex < 0) {
      return null;
    } else {
      byte[] entryData = new byte[packSizes[nameIndex]];
      DataInputStream inputStream = new DataInputStream(resourceClass.getResourceAsStream(packName));
      int pos = 0;
      int toRead = entryData.length;

      try {
        inputStream.skipBytes(packOffsets[nameIndex]);

        int bytesRead;
        // read can return fewer bytes than asked, so the loop keeps reading into the rest until
        // one read returns exactly what is left.
        while ((bytesRead = inputStream.read(entryData, pos, toRead)) != toRead) {
          toRead -= bytesRead;
          pos += bytesRead;
        }

        inputStream.close();
        return entryData;
      } catch (Exception e) {
        try {
          inputStream.close();
        } catch (Exception closeError) {
        }
      }

      return entryData;
    }
  }

  /**
   * Clears the latched down codes -2, -11, -60, 11 and 60 so one press acts only once.
   */
  final void clearDownKeys() {
    clearKey(-2);
    clearKey(-11);
    clearKey(-60);
    clearKey(11);
    clearKey(60);
  }

  /**
   * Zero and positive codes clear keyHeld, and negative codes clear negativeKeyHeld by magnitude.
   */
  final void clearKey(int key) {
    if (key >= 0) {
      keyHeld[key] = false;
    } else {
      negativeKeyHeld[-key] = false;
    }
  }

  /**
   * Drops every latched key in both tables.
   */
  final void clearAllKeys() {
    for (int i = 0; i < keyHeld.length; i++) {
      keyHeld[i] = false;
    }

    for (int i = 0; i < negativeKeyHeld.length; i++) {
      negativeKeyHeld[i] = false;
    }
  }

  final void clearLeftKeys() {
    clearKey(-3);
    clearKey(-12);
    clearKey(-61);
    clearKey(12);
    clearKey(61);
  }

  final void clearFireKeys() {
    clearKey(-5);
    clearKey(-6);
    clearKey(-13);
    clearKey(-32);
    clearKey(5);
    clearKey(6);
    clearKey(13);
    clearKey(32);
    clearKey(48);
  }

  final void clearRightKeys() {
    clearKey(-4);
    clearKey(-13);
    clearKey(-62);
    clearKey(13);
    clearKey(62);
  }

  final void clearUpKeys() {
    clearKey(-1);
    clearKey(-10);
    clearKey(-59);
    clearKey(10);
    clearKey(59);
  }

  /**
   * Code 13 counts as right and also as fire.
   */
  final boolean isRightHeld() {
    return isKeyHeld(-4)
        | isKeyHeld(-13)
        | isKeyHeld(-62)
        | isKeyHeld(4)
        | isKeyHeld(13)
        | isKeyHeld(62);
  }

  /**
   * Saves the current clip at clipDepth. The depth stops at clipStackSize, so more than five
   * pushes in a row keep overwriting the last slot; each pushClip needs one popClip.
   */
  final void pushClip() {
    clipSavedX[clipDepth] = graphics.getClipX();
    clipSavedY[clipDepth] = graphics.getClipY();
    clipSavedW[clipDepth] = graphics.getClipWidth();
    clipSavedH[clipDepth] = graphics.getClipHeight();
    clipDepth++;
    if (clipDepth > clipStackSize) {
      clipDepth = clipStackSize;
    }
  }

  // Loads the texts of the given language; when interactive, first shows a rotating
  // selector of all available /lang0N.txt files and lets the player choose.
  final int selectLanguage(int initialLanguage, boolean interactive) {
    // Non-interactive mode loads lang0N.txt for the given number into texts without checking that
    // the file exists.
    if (!interactive) {
      languageIndex = initialLanguage;
      readWrappedLine(new StringBuffer().append("/lang0").append(initialLanguage).append(".txt").toString(), -1, -1, texts, 0, 320);
      return languageIndex;
    }

    int done = 0;
    boolean found = true;
    languageCount = 1;
    // Counts language files by probing /lang01.txt, /lang02.txt and so on until one is missing or
    // empty; each file found is opened and closed once.
    while (found) {
      if (found = openStream(new StringBuffer().append("/lang0").append(languageCount).append(".txt").toString())) {
        releaseStream();
        languageCount++;
      }
    }

    languageCount--;
    // When no file is found, it returns 0 and leaves texts as they were.
    if (languageCount < 1) {
      return languageCount;
    }

    int[] flagIds = new int[languageCount + 1];
    String[] labels = new String[languageCount + 1];
    resetTimer();
    drawEnabled = true;
    languageIndex = initialLanguage;
    if (languageIndex > languageCount) {
      languageIndex = 1;
    }

    // The first line of each file gives the label as field 1 and the flag id as field 2, split at
    // '#'. A flag id that is not a number becomes -1, which draws no flag.
    for (int i = 1; i <= languageCount; i++) {
      labels[i] = readWrappedLine(new StringBuffer().append("/lang0").append(i).append(".txt").toString(), 0, 1, texts, 0, 320);
      flagIds[i] = parseIntOr(readWrappedLine(new StringBuffer().append("/lang0").append(i).append(".txt").toString(), 0, 2, texts, 0, 320));
    }

    int wheelAngle = 0;
    int tiltAngle = 0;
    loadImage(1, "/pics/acc/planisfero");
    loadImage(2, "/pics/acc/planimask");
    int globeScroll = 0;

    // Each frame draws the globe, the label box, the wheel of flags and the label, then handles
    // keys and paces itself to 100 ms.
    while (done == 0) {
      int wheelSize = canvasWidth;
      int labelY = canvasHeight - (canvasHeight >> 2) + 1;
      if (canvasHeight < canvasWidth) {
        wheelSize = canvasHeight;
      }

      blinkCounter++;
      if (blinkCounter > 10) {
        blinkCounter = 0;
      }

      fillColor = packColor(255, 255, 255);
      borderColor = packColor(100, 100, 100);
      drawFrame(0, 0, canvasWidth - 1, canvasHeight - 1, 4, 4);
      globeScroll -= 2;
      drawSwayingImage(centerX, centerY, globeScroll, 0, false);
      fillColor = packColor(190, 190, 190);
      borderColor = packColor(150, 150, 150);
      drawFrame(5, labelY - 3, canvasWidth - 11, canvasHeight - (labelY - 3) - 6, 8, 8);
      // targetAngle puts the chosen flag at 90 degrees, the bottom of the wheel. flagAngle is 360
      // * (i - 1) / languageCount - wheelAngle, so at wheelAngle = target it equals 90 for the
      // chosen index. Example with three languages and index 1: target = modulo(-90, 360) = 270,
      // and wheelAngle, which only decreases, goes from 0 to 350 and then down to 270.
      int targetAngle = modulo(360 * (languageIndex - 1) / languageCount - 90, 360);
      // Steps of 10, 5 and then 1 slow the wheel as it nears the target.
      if (absolute(wheelAngle - targetAngle) > 20) {
        wheelAngle -= 10;
      } else if (absolute(wheelAngle - targetAngle) > 10) {
        wheelAngle -= 5;
      } else if (absolute(wheelAngle - targetAngle) > 0) {
        wheelAngle--;
      }

      if (wheelAngle < 0) {
        wheelAngle += 360;
      }

      // The tilt angle turns 30 degrees per frame. cos and sin shifted right by 6 give offsets of
      // -2 to 2 pixels, which wobble the chosen flag and its shadow.
      tiltAngle += 30;
      tiltAngle = modulo(tiltAngle, 360);
      int tiltXOffset = cos(tiltAngle) >> 6;
      int tiltYOffset = sin(tiltAngle) >> 6;

      for (int i = 1; i <= languageCount; i++) {
        int flagAngle = modulo(-wheelAngle + 360 * (i - 1) / languageCount, 360);
        graphics.setColor(140, 140, 140);
        if (i == languageIndex) {
          // The wheel radius is cos * wheelSize / 300, about 0.43 of the shorter canvas side: 128
          // * 176 / 300 = 75 pixels for a 176-pixel side.
          drawFlag(flagIds[i], centerX + cos(flagAngle) * wheelSize / 300 - 7 + tiltXOffset, centerY + sin(flagAngle) * wheelSize / 300 + tiltYOffset - 3, 3 + (tiltXOffset >> 1));
        } else {
          drawFlag(flagIds[i], centerX + cos(flagAngle) * wheelSize / 300 - 7, centerY + sin(flagAngle) * wheelSize / 300 - 3, 3);
        }
      }

      graphics.setColor(50, 50, 50);
      drawText(0, centerX, labelY, labels[languageIndex], 0);
      // Any direction key steps back to the previous language, wrapping from 1 to the last.
      if (isUpHeld() | isDownHeld() | isLeftHeld() | isRightHeld()) {
        drawEnabled = true;
        clearUpKeys();
        clearDownKeys();
        clearLeftKeys();
        clearRightKeys();
        languageIndex--;
        if (languageIndex < 1) {
          languageIndex = languageCount;
        }
      }

      // Fire or key 5 confirms the choice.
      if (isFireHeld() | isKeyHeld(53)) {
        drawEnabled = true;
        clearFireKeys();
        clearKey(53);
        done = 1;
      }

      slideMessage("Ok", -1, packColor(255, 255, 255), packColor(0, 0, 0), true);
      flush();
      frameDelay(100);
    }

    // Frees the two globe images and reloads the chosen file into texts, because the label reads
    // above overwrote texts[0].
    bobImages[1] = null;
    bobImages[2] = null;
    System.gc();
    readWrappedLine(new StringBuffer().append("/lang0").append(languageIndex).append(".txt").toString(), -1, -1, texts, 0, 320);
    return languageIndex;
  }

  // Reads the directory of a resource pack: 32-byte space-padded names,
  // each followed by offset and size.
  public final void loadPack(String fileName) {
    // Each directory entry is 40 bytes: a 32-byte name and two big-endian ints, the offset and the
    // size. The entry count is the int at byte 32, the first entry's offset, divided by 40, so the
    // code treats that offset as the directory length. Example: five entries give an offset of
    // 200, and 200 / 40 = 5.
    byte[] nameBuffer = new byte[32];
    packName = fileName;
    DataInputStream dis = new DataInputStream(resourceClass.getResourceAsStream(packName));

    try {
      dis.skipBytes(32);
      int numEntries = dis.readInt() / 40;
      dis.close();
      packNames = new String[numEntries];
      packOffsets = new int[numEntries];
      packSizes = new int[numEntries];

      // The stream is reopened so the directory is read from byte 0.
      dis = new DataInputStream(resourceClass.getResourceAsStream(packName));

      for (int entry = 0; entry < numEntries; entry++) {
        int bytesRead = 0;
        int toRead = 32;

        int lastRead;
        while ((lastRead = dis.read(nameBuffer, bytesRead, toRead)) != toRead) {
          toRead -= lastRead;
          bytesRead += lastRead;
        }

        int nameLength = 32;

        // Trailing spaces are trimmed by scanning back to the first byte that is not a space;
        // setting i to -1 ends the loop.
        for (int i = nameBuffer.length - 1; i >= 0; i--) {
          if (nameBuffer[i] == 32) {
            nameLength = i;
          } else {
            i = -1;
          }
        }

        packNames[entry] = new String(nameBuffer, 0, nameLength);
        packOffsets[entry] = dis.readInt();
        packSizes[entry] = dis.readInt();
      }

      dis.close();
    } catch (Exception e) {
      try {
        System.out.println("Error resource file!");
        dis.close();
      } catch (Exception closeError) {
      }
    }
  }

  /**
   * Sets a slot's volume level; a slot without a volume control is logged and skipped.
   */
  final void setVolume(int slot, int volume) {
    try {
      volumeControls[slot].setLevel(volume);
    } catch (Exception exception) {
      System.out.println(new StringBuffer().append("NoVolume ").append(slot).toString());
    }
  }

  final int sign(int value) {
    if (value > 0) {
      return 1;
    } else {
      return value < 0 ? -1 : 0;
    }
  }

  /**
   * Sine times 128, with the same angle reduction as cos.
   */
  final int sin(int angle) {
    if (angle > 360) {
      angle %= 360;
    } else if (angle < 0) {
      angle = modulo(angle, 360);
    }

    return sinTable[angle];
  }

  /**
   * Stops the slot's player and clears currentSound if it held this slot; media errors are
   * ignored.
   */
  final void stopSound(int slot) {
    if (soundPlayers[slot] != null) {
      if (currentSound == slot) {
        currentSound = 0;
      }

      try {
        soundPlayers[slot].stop();
        soundPlayers[slot].realize();
      } catch (MediaException mediaException) {
      }
    }
  }

  /**
   * Returns the longest prefix that ends at a space or period, kept in the prefix, whose text
   * before that break fits maxWidth. Widths are tested at each space, each period and the last
   * character. Example: for "AB CD EF" where "AB CD" is too wide, it returns "AB ". If even the
   * first break is too wide, one character is returned; if everything fits, the whole text is.
   */
  final String wrapText(String text, int maxWidth) {
    int lastBreak = 0;

    for (int i = 0; i < text.length(); i++) {
      if ((text.charAt(i) == ' ') | (text.charAt(i) == '.') | (i == text.length() - 1)) {
        if (getStringWidth(text.substring(0, i)) > maxWidth) {
          return text.substring(0, lastBreak + 1);
        }

        lastBreak = i;
      }
    }

    return text;
  }

  // Busy-waits to keep a steady frame time; skips drawing while running behind.
  final void frameDelay(int delayMs) {
    // frameDebt gains the target delay minus the time since the last call. When ahead, it
    // busy-waits the debt away if this frame was drawn, then re-enables drawing. When behind, it
    // disables drawing, so the next frame's draw calls are skipped. Example at 100 ms: a frame
    // taking 130 ms leaves -30, so the next frame is not drawn; debt below -800 is forgiven and
    // drawing resumes.
    long endTime = System.currentTimeMillis();
    long elapsed = endTime - frameStartMs;
    frameDebt += delayMs - elapsed;
    if (frameDebt > 0L) {
      // A frame that was skipped does not wait, which lets the loop catch up.
      if (drawEnabled) {
        long totalWait;

        for (totalWait = 0L; frameDebt - totalWait > 0L; totalWait = System.currentTimeMillis() - endTime) {
        }

        frameDebt -= totalWait;
      }

      drawEnabled = true;
    } else {
      drawEnabled = false;
      if (frameDebt < -(delayMs << 3)) {
        drawEnabled = true;
        frameDebt = 0L;
      }
    }

    frameStartMs = System.currentTimeMillis();
  }

  /**
   * Returns -1 for text that is not a decimal integer.
   */
  final int parseIntOr(String text) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  final boolean isUpHeld() {
    return isKeyHeld(-1)
        | isKeyHeld(-10)
        | isKeyHeld(-59)
        | isKeyHeld(1)
        | isKeyHeld(10)
        | isKeyHeld(59);
  }

  /**
   * Marks a new frame and asks for a repaint of the canvas area on screen. serviceRepaints blocks
   * until paint has run, so the frame is on screen before the caller draws the next one.
   */
  final void flush() {
    dirty = true;
    repaint(offsetX, offsetY, canvasWidth, canvasHeight);
    serviceRepaints();
  }

  /**
   * Adds one step and draws a 5-pixel bar 27 pixels below the center, plus yOffset, filled in
   * proportion to progressCount / progressTotal. progressTotal must be above zero. Example: on a
   * 176-pixel-wide canvas, 3 of 8 steps fill 176 * 3 / 8 - 1 = 65 pixels.
   */
  final void drawProgress(String label, int yOffset) {
    progressCount++;
    if (progressCount > progressTotal) {
      progressCount = progressTotal;
    }

    graphics.setColor(0);
    drawPrimitive(2, 0, centerY + 27 + yOffset, canvasWidth - 1, 5);
    graphics.setColor(0, 144, 221);
    drawPrimitive(2, 0, centerY + 27 + yOffset, canvasWidth * progressCount / progressTotal - 1, 5);
    graphics.setColor(255, 255, 255);
    drawPrimitive(1, 0, centerY + 27 + yOffset, canvasWidth - 1, 5);
    flush();
  }

  // Scrolls a text file upwards until its end or until a confirm key is pressed.
  final void showScroller(String resourcePath, int textAlign, boolean music) {
    // Loads the whole file, wrapped to canvasWidth - 12, into a local array of 100 lines; the
    // transitions at the start and end wipe the screen to black.
    setFont(0, 0, 8);
    boolean done = false;
    String[] lines = new String[100];
    drawTransition(1, 0, 0, 0, "");
    clearAllKeys();
    resetTimer();
    readWrappedLine(resourcePath, -1, -1, lines, 0, canvasWidth - 12);
    // startLine begins at -5, and negative indices draw nothing, so the text rolls in from below.
    int startLine = -5;
    int scrollY = 0;

    while (!done) {
      setSoundOn(1, music);
      graphics.setColor(0, 0, 0);
      drawPrimitive(2, 0, 0, canvasWidth, canvasHeight);
      int visibleRows;
      // Rows are 13 pixels high. With a 208-pixel canvas, (208 - 40) / 13 = 12 rows fit and the
      // taller box is used. A result below 3 is raised to 3 and uses the shorter box margins.
      boolean tall = (visibleRows = (canvasHeight - 40) / 13) > 2;
      if (visibleRows < 3) {
        visibleRows = 3;
      }

      fillColor = packColor(50, 50, 50);
      borderColor = packColor(250, 250, 250);
      if (tall) {
        drawFrame(5, 20, canvasWidth - 10, canvasHeight - 35, 8, 8);
      } else {
        drawFrame(5, 20, canvasWidth - 10, canvasHeight - 25, 8, 8);
      }

      graphics.setColor(255, 255, 255);
      pushClip();
      if (tall) {
        graphics.setClip(5, 22, canvasWidth - 10, canvasHeight - 38);
      } else {
        graphics.setClip(5, 22, canvasWidth - 10, canvasHeight - 28);
      }

      int row = 0;

      for (int i = startLine; i < startLine + visibleRows + 2; i++) {
        row++;
        if ((i >= 0) & (i < lineCount)) {
          if (textAlign == 1) {
            drawText(1, 8, 10 + row * 13 - scrollY, lines[i], 1);
          } else {
            drawText(1, centerX, 10 + row * 13 - scrollY, lines[i], 0);
          }
        }
      }

      // The text moves one pixel per frame: after 14 frames scrollY wraps and the window advances
      // one line. The scroller ends when startLine reaches lineCount - visibleRows + 2.
      if (++scrollY > 13) {
        scrollY = 0;
        startLine++;
        if (startLine >= lineCount - visibleRows + 2) {
          done = true;
        }
      }

      popClip();
      // Down jumps ahead one line; up steps back one line and realigns the scroll.
      if (isDownHeld()) {
        scrollY = 13;
        clearDownKeys();
        if (startLine < lineCount - visibleRows) {
          startLine++;
        }
      }

      if (isUpHeld()) {
        scrollY = 0;
        clearUpKeys();
        if (startLine > 0) {
          startLine--;
        }
      }

      // Any of these codes ends the scroller, among them '#' (35), '5' (53) and 13.
      if (isKeyHeld(35)
          | isKeyHeld(53)
          | isKeyHeld(-5)
          | isKeyHeld(-7)
          | isKeyHeld(32)
          | isKeyHeld(-32)
          | isKeyHeld(13)) {
        done = true;
        clearAllKeys();
      }

      graphics.setColor(255, 255, 255);
      drawText(1, canvasWidth - 2, canvasHeight, texts[22], -1);
      flush();
      frameDelay(100);
    }

    clearAllKeys();
    drawTransition(1, 0, 0, 0, "");
  }

  /**
   * Draws a box filled with fillColor and outlined with borderColor, rounded when either arc is
   * nonzero; the fill starts one pixel right of x. The graphics color is left at borderColor.
   */
  final void drawFrame(int x, int y, int width, int height, int arcW, int arcH) {
    if (!drawEnabled) {
      return;
    }

    if ((arcW != 0) | (arcH != 0)) {
      graphics.setColor(fillColor);
      drawRoundShape(4, x + 1, y, width - 1, height, arcW, arcH);
      graphics.setColor(borderColor);
      drawRoundShape(3, x, y, width, height, arcW, arcH);
      return;
    }

    graphics.setColor(fillColor);
    drawPrimitive(2, x + 1, y, width - 1, height);
    graphics.setColor(borderColor);
    drawRoundShape(3, x, y, width, height, 0, 0);
  }

  /**
   * Sets hidden when the platform hides the canvas.
   */
  protected final void hideNotify() {
    hidden = true;
  }

  /**
   * Latches codes from -99 to 99 into the two key tables; codes beyond that range are ignored,
   * which keeps the array index in bounds.
   */
  protected final void keyPressed(int keyCode) {
    if (((keyCode >= 100 ? 1 : 0) | (keyCode <= -100 ? 1 : 0)) != 0) {
      return;
    }

    if (keyCode >= 0) {
      keyHeld[keyCode] = true;
    } else {
      negativeKeyHeld[-keyCode] = true;
    }
  }

  /**
   * Unlatches the key only while clearKeysOnRelease is true; otherwise the press stays latched
   * until a clear call.
   */
  protected final void keyReleased(int keyCode) {
    if (((keyCode >= 100 ? 1 : 0) | (keyCode <= -100 ? 1 : 0)) != 0) {
      return;
    }

    if (clearKeysOnRelease) {
      if (keyCode >= 0) {
        keyHeld[keyCode] = false;
      } else {
        negativeKeyHeld[-keyCode] = false;
      }
    }
  }

  // Standard CRC-32 lookup table (reflected polynomial).
  private final void initCrcTable() {
    // Each entry is byte i run through eight shift-and-xor steps with polynomial 0xEDB88320, low
    // bit first.
    for (int i = 0; i < 256; i++) {
      long crc = i;

      for (int j = 0; j < 8; j++) {
        if ((crc & 1L) != 0L) {
          crc = 0xedb88320L ^ crc >> 1;
        } else {
          crc >>= 1;
        }
      }

      crcTable[i] = crc;
    }

    crcReady = true;
  }

  /**
   * The first paint after setCanvasSize, when needsRedraw and dirty are both set, clears the whole
   * physical screen, including any border around the canvas, then the offscreen image, and asks
   * for one more repaint. After that, each flushed frame is copied once at the canvas offset,
   * queued text is drawn over it, and the queue is emptied. A frame flushed while drawEnabled is
   * false is not copied.
   */
  protected final void paint(Graphics g) {
    if (needsRedraw & dirty) {
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, getWidth(), getHeight());
      clearScreen();
      g.setColor(255, 255, 255);
      repaint();
      needsRedraw = false;
    }

    if (drawEnabled && dirty) {
      dirty = false;
      g.drawImage(offscreenImage, offsetX, offsetY, anchorTopLeft);
      if (deferText) {
        flushText(g);
      }

      textCount = 0;
    }
  }

  /**
   * Selects an MIDP font by face, style and size, applies it to graphics and updates
   * fontLineHeight; it needs the graphics that setCanvasSize creates.
   */
  final void setFont(int fontFace, int fontStyle, int fontSize) {
    currentFont = Font.getFont(fontFace, fontStyle, fontSize);
    graphics.setFont(currentFont);
    fontLineHeight = getFontHeight();
  }

  /**
   * Table-driven CRC-32 over buffer from start up to end, low byte first; the & 0xff mask cancels
   * the sign extension of negative bytes.
   */
  private final long updateCrc(long crc, byte[] buffer, int start, int end) {
    long localCrc = crc;
    if (!crcReady) {
      initCrcTable();
    }

    for (int i = start; i < end; i++) {
      localCrc = crcTable[(int) ((localCrc ^ buffer[i]) & 0xffL)] ^ localCrc >> 8;
    }

    return localCrc;
  }
}
