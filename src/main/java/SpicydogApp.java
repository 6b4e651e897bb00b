/*
 * Plays a binary animation document, read from the resource sdp.sdc, on a MIDP canvas.
 * Construction calls initPlayer, which builds the canvas, an off-screen image, the sound tracks
 * and the device listeners. The first startApp starts one thread whose run loads the whole
 * document into a byte buffer, parses the header, the character table and the frame-label table,
 * and then executes chunks in an endless loop. A single read cursor into that buffer is shared
 * static state: every read helper advances it, and frame jumps reset it from the label table.
 * Frames are drawn into the off-screen image and copied to the screen by paint, and buttons are
 * polled between redraws to run action lists. Mail, alarm and call listeners set flags that those
 * buttons consume.
 */
import com.j_phone.amuse.Phrase;
import com.j_phone.amuse.PhrasePlayer;
import com.j_phone.amuse.PhraseTrack;
import com.j_phone.system.DeviceControl;
import com.j_phone.system.MailListener;
import com.j_phone.system.ScheduledAlarmListener;
import com.j_phone.system.TelephonyListener;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet lifecycle wrapper; all playback state lives in static members of the nested canvas, so
 * there is one player per process.
 */
public class SpicydogApp extends MIDlet {

    /*-*****************************************************************************/
    // クラス変数
    /*-*****************************************************************************/
    private static boolean IS_RESUMED;


    /*-*****************************************************************************/
    // -------- イベント定義 --------
    /*-*****************************************************************************/
    public SpicydogApp() {
        // Initialization runs in the constructor, before startApp; if it fails, initPlayer shows
        // an alert and ends the MIDlet itself.
        SpicydogCanvas.initPlayer(this);
    }


    /**
     * Called on the first start and again on every resume; only the first call starts the playback
     * thread.
     */
    public void startApp() {
        // The lock makes the test-and-set of IS_RESUMED atomic, so two overlapping calls cannot
        // both pass.
        synchronized (this) {
            if (IS_RESUMED) {
                // 再開時は再生スレッドを再起動しない
                return;
            }
            IS_RESUMED = true;
        }

        // Called outside the lock; play creates and starts a new thread on the canvas each time it
        // is called.
        SpicydogCanvas.play();
    }


    /**
     * Pausing only stops the system sound; the playback thread keeps running.
     */
    public void pauseApp() {
        SpicydogCanvas.stopSystemSound();
    }


    /**
     * Likewise stops only the system sound; the track used by playSnd actions is not touched here.
     */
    public void destroyApp(boolean unconditional) {
        SpicydogCanvas.stopSystemSound();
    }


    /*-*****************************************************************************/
    /**
     * キャンバス・クラス
     *
     */
    private static class SpicydogCanvas extends Canvas implements Runnable, TelephonyListener, MailListener, ScheduledAlarmListener {
        /**
         * Owning MIDlet, used by static code for the display, pause and exit calls.
         */
        private static SpicydogApp APP;
        /**
         * The single canvas instance; its monitor guards the off-screen image between redraw,
         * paint and the mail listener.
         */
        private static SpicydogCanvas THIS;
        private static int DDCOLOR_WHITE;
        private static int DDCOLOR_BLACK;

        /**
         * Physical canvas size, read once in initPlayer; the off-screen image is created with this
         * size.
         */
        private static int CANVAS_WIDTH;
        private static int CANVAS_HEIGHT;

        /**
         * Stage size from the document header; the stage is centred on the canvas and the margin
         * around it filled with DEFAULT_FRAME_BD.
         */
        protected static int DRAW_WIDTH;
        protected static int DRAW_HEIGHT;

        /**
         * Graphics of the off-screen image; all drawing goes here and paint copies the image to
         * the screen.
         */
        protected static Graphics GRAPHICS;
        /**
         * Phrase currently set on ACTIVE_SND_PLAYER, or null when none; stopSnd touches the track
         * only when this is non-null.
         */
        protected static Phrase ACTIVE_SND;

        private static PhraseTrack ACTIVE_SND_PLAYER;
        /**
         * Character count from the table header; CHARS gets one more slot than this.
         */
        private static int MAX_CHAR;
        /**
         * From the header; at the end chunk, true jumps back to frame 0 and false ends the MIDlet.
         */
        private static boolean LOOP_PLAY;
        private static int DEFAULT_FRAME_BG;
        private static int DEFAULT_FRAME_BD;
        /**
         * Integer division of 1000 by the header frame rate; e.g. 12 fps gives 83 ms per frame.
         */
        private static int MPF; // ミリ秒／フレーム

        /**
         * Character definitions indexed by character ID; sound characters keep their Phrase here
         * for playSnd.
         */
        private static Char[] CHARS;
        /**
         * Placed instances indexed by instance ID (0..255); drawing and polling visit them in
         * index order.
         */
        private static Char[] INSTANCES;
        /**
         * Highest instance ID placed since the last reset; loops scan 0..MAX_INSTANCES inclusive.
         */
        private static int MAX_INSTANCES;
        /**
         * Maps a frame number (Integer) to a byte offset in BUFFER (Integer); jumpTo resolves
         * frames through it.
         */
        private static Hashtable LABELS;

        private static Image GRAPHICS_IMAGE;

        /**
         * Pending jump set by the gotoFrameWaitMp action: once the absolute time DELAY_JUMP_MARK
         * passes, chunkShowFrame jumps to DELAY_JUMP_GOTO_FRAME and clears the queue flag.
         */
        private static boolean DELAY_JUMP_QUEUE;
        private static int DELAY_JUMP_GOTO_FRAME;
        private static long DELAY_JUMP_MARK;

        protected static int CURRENT_KEYPAD_STATE;

        /**
         * Current stage background; reset to the header default when instructions start and
         * changed by the setFrameBgColor action.
         */
        private static int FRAME_BG;
        /**
         * Time the current frame began; chunkShowFrame waits until FRAME_START + MPF.
         */
        private static long FRAME_START;
        private static int FRAME_CURRENT;
        /**
         * When false (pause action), chunkShowFrame never times out, so only a jump advances
         * playback.
         */
        private static boolean PLAYING;

        private static Random RANDOMIZER = new Random();

        /** 時刻表示 （0:ナシ、1:小字、2:大字） **/
        private static int CLOCK_TYPE;
        /**
         * Twenty glyph images for the clock, filled by initClock.
         */
        private static Image[] CLOCK_FONT;


        /**
         * Event flags and their data, written by the listener callbacks and read by button polling
         * on the playback thread; they are cleared when a button fires or once EVENT_RAISED is
         * over 2 s old.
         */
        protected static boolean SCHEDULED_EVENT;
        protected static String SCHEDULED_EVENT_COMMENT;
        protected static boolean TELEPHONY_EVENT;
        protected static String TELEPHONY_EVENT_NAME;
        protected static String TELEPHONY_EVENT_NUMBER;
        protected static boolean MAIL_EVENT;
        protected static int MAIL_EVENT_DETAIL;

        /**
         * The two soft-key commands; setSoftLabel swaps one entry and re-adds both in index order.
         */
        private static Command[] SOFT_LABEL = new Command[2];


        /*-*****************************************************************************/
        /*-*****************************************************************************/
        private static byte[] BUFFER;
        /**
         * Next byte to read in BUFFER. Every read helper advances it and jumpTo sets it from
         * LABELS, so reads must happen in exactly the document's field order.
         */
        private static int POS_READING;


        /**
         * 読み込み位置をnバイトスキップする。
         *
         * @param n
         */
        protected static void skip(int n) {
            // No bounds check; a position past the buffer fails at the next read with an array
            // index exception.
            POS_READING += n;
        }


        /**
         * Fixed point with 8 fraction bits: a signed 16-bit whole part, then an unsigned fraction
         * byte. E.g. bytes 00 01 80 give (1 << 8) + 128 = 384, which is 1.5 in units of 1/256, and
         * FF FF 80 give -256 + 128 = -128, which is -0.5.
         */
        protected static int readFI24() {
            int digit, decim;
            digit = readSI16();
            decim = readUI8();
            return (digit << 8) + decim;
        }


        /**
         * Java bytes are signed, so this yields -128..127.
         */
        protected static int readSI8() {
            return BUFFER[POS_READING++];
        }


        /**
         * 1バイトのunsigned intを読み込み、int値を返す。
         *
         * @return
         */
        protected static int readUI8() {
            int n;
            n = readSI8();
            // Undoes sign extension; e.g. byte 0xF0 reads as -16 and becomes 240.
            if (n < 0) {
                return 256 + n;
            }
            return n;
        }


        protected static int readSI16() {
            int n;
            n = readUI16();
            // Values 32768..65535 are negative in two's complement; adding 0xFFFF0000 sign-extends
            // them, e.g. 0xFFFE becomes -2.
            if (32768 <= n) {
                return 0xFFFF0000 + n;
            }
            return n;
        }


        /**
         * 2バイトのunsigned intを読み込み、int値を返す。
         *
         * @return
         */
        protected static int readUI16() {
            // Big-endian: Java evaluates the left operand first, so the first byte read is the
            // high byte; e.g. 01 02 gives 258.
            return (readUI8() << 8) + readUI8();
        }


        protected static int readUI32() {
            // Big-endian 32-bit value held in an int, so values from 0x80000000 upward come out
            // negative.
            return (readUI16() << 16) + readUI16();
        }


        /**
         * Two signed 12-bit values packed in 3 bytes: x is b1 plus the high nibble of b2, y is the
         * low nibble of b2 plus b3, each in -2048..2047. E.g. bytes FF F0 10 give x = 4095, which
         * becomes -1, and y = 16.
         */
        protected static int[] readXY() {
            int b1 = readUI8(), b2 = readUI8(), b3 = readUI8();
            int x = (b1 << 4) + ((b2 >> 4) & 0xF), y = ((b2 & 0xF) << 8) + b3;
            if (2048 <= x) {
                x -= 4096;
            }
            if (2048 <= y) {
                y -= 4096;
            }
            return new int[] { x, y };
        }


        /**
         * Three bytes R, G, B combined into 0xRRGGBB, the form Graphics.setColor takes.
         */
        protected static int readRGB() {
            return (readUI8() << 16) + (readUI8() << 8) + readUI8();
        }


        /**
         * Length-prefixed string: a 16-bit byte count, then the bytes decoded with the platform
         * default charset; the cursor moves past the bytes.
         */
        protected static String readString() {
            int length;
            length = readUI16();
            int start = POS_READING;
            POS_READING += length;
            return new String(BUFFER, start, length);
        }


        /**
         * Colour transform read as three additive offsets (signed 16-bit) for R, G, B, then three
         * multipliers in 8-bit fixed point where 256 means 1.0.
         */
        protected static int[] newColoring() {
            int[] coloring = new int[6];
            coloring[0] = readSI16(); // 和
            coloring[1] = readSI16(); // 和
            coloring[2] = readSI16(); // 和
            coloring[3] = readFI24(); // 積
            coloring[4] = readFI24(); // 積
            coloring[5] = readFI24(); // 積
            return coloring;
        }


        protected static int realizeColor(int[] coloring, int srcColor) {
            if (srcColor == -1) {
                // -1は変換対象から除外
                return -1;
            }
            // Each channel is scaled, offset and clamped on its own. E.g. coloring {16, 0, 0, 128,
            // 256, 256} maps 0x804020 to red 128*128/256 + 16 = 80 (0x50), giving 0x504020.
            return (saturate((srcColor >> 16) & 0xFF, coloring[3], coloring[0]) << 16) + (saturate((srcColor >> 8) & 0xFF, coloring[4], coloring[1]) << 8) + saturate(srcColor & 0xFF, coloring[5], coloring[2]);
        }


        /**
         * Computes src * mul / 256 + add, clamped to 0..255; the division truncates toward zero.
         */
        protected static int saturate(int src, int mul, int add) {
            int n = ((src * mul) / 0x100) + add;
            if (n < 0) {
                return 0;
            }
            if (255 < n) {
                return 255;
            }
            return n;
        }


        /*-*****************************************************************************/
        /**
         * 座標変換行列（x, y の平行移動にのみ対応です）
         *
         */

        private static int[] newMatrix() {
            // The matrix is only a translation pair, read from the stream as one XY field.
            return readXY();
        }


        protected static int operatorX(int[] matrix, int x, int y) {
            // Maps local x to stage x with the translation measured from the stage centre; e.g. a
            // stage 240 wide and matrix x = -20 put local 0 at 100. The scaling by 0x100 and the
            // zero y term leave x unchanged.
            return (x * 0x100 + y * 0) / 0x100 + matrix[0] + (DRAW_WIDTH / 2);
        }


        protected static int operatorY(int[] matrix, int x, int y) {
            // Same as operatorX for y, using the stage height; e.g. a stage 200 high and matrix y
            // = 10 put local 0 at 110.
            return (y * 0x100 + x * 0) / 0x100 + matrix[1] + (DRAW_HEIGHT / 2);
        }


        /*-*****************************************************************************/
        /**
         * キャラクター・クラス
         *
         */
        private static class Char {

            /**
             * On an instance, the character definition it was created from; class-level data such
             * as strings, fonts, image bytes and actions are read through it.
             */
            private Char INST_CLASSTYPE;
            /**
             * Dispatch key for every switch below: 1 picture, 2 sound, 3 button, 4 text; any other
             * value does nothing in all four switches.
             */
            protected int CLASSTYPE;

            // 共通の使い回しインスタンス変数（各CLASSTYPEに共有・流用されます）
            private String PS0, PS1; // PSはstringの略
            /**
             * Their meaning depends on CLASSTYPE and on whether the object is a definition or an
             * instance; e.g. on a text definition PI0 is the wrap width and PI2 the colour, while
             * on a text instance PI0 is the realised colour and PI1, PI2 the position.
             */
            private int PI0, PI1, PI2, PI3, PI4, PI5, PI6; // PIはintの略 PBはbooleanの略 PIGはImageの略
            private boolean PB0, PB1;
            private Image PIG0;

            /**
             * Button definitions only: the action list run when the button fires.
             */
            private int[] BTNCLASS_ACTIONS;
            private Object[] BTNCLASS_ACTIONPARAMS;

            /**
             * Button instances only: display instances for the normal and pressed look, made from
             * the character IDs in the definition's PI0 and PI1.
             */
            private Char BTNINST_NORMAL_STATE;
            private Char BTNINST_ACTIVE_STATE;

            /**
             * Sound definitions only: the Phrase built from the embedded bytes.
             */
            public Phrase SNDCLASS_MSOUND;


            public Char(int n) {
                CLASSTYPE = n;
            }


            /**
             * Creates a placed instance from this definition; sounds return null, so a newInst
             * chunk that names a sound leaves that instance slot empty.
             */
            public Char newInst(int[] matrix, int[] coloring) throws Exception {
                switch (CLASSTYPE) {
                    case 1:
                        return newPict(matrix, coloring);
                    case 2:
                        return null;
                    case 3:
                        return newBtn(matrix, coloring);
                    case 4:
                        return newText(matrix, coloring);
                }
                return null;
            }


            /**
             * Releases an instance; only pictures and buttons have anything to release.
             */
            public void deleteInst() {
                switch (CLASSTYPE) {
                    case 1:
                        deletePict();
                        return;
                    case 2:
                        return;
                    case 3:
                        deleteBtn();
                        return;
                    case 4:
                        return;
                }
            }


            /**
             * Draws an instance into the stage-translated Graphics; sounds draw nothing.
             */
            public void paintInst(Graphics g) {
                switch (CLASSTYPE) {
                    case 1:
                        paintPict(g);
                        return;
                    case 2:
                        return;
                    case 3:
                        paintBtn(g);
                        return;
                    case 4:
                        paintText(g);
                        return;
                }
            }


            /**
             * Reads the body for this type from the cursor; each define method must consume
             * exactly its own bytes so the next table entry lines up.
             */
            public void defineClass() throws Exception {
                switch (CLASSTYPE) {
                    case 1:
                        definePict();
                        return;
                    case 2:
                        defineSnd();
                        return;
                    case 3:
                        defineBtn();
                        return;
                    case 4:
                        defineText();
                        return;
                }
            }


            /*-*****************************************************************************/
            /**
             * DefineButtonTag(CLASSTYPE 03)
             *
             *
             */
            private void defineBtn() {
                // Reads, in order: the normal and pressed character IDs (0 means none), a 32-bit
                // key mask, a mail-detail mask, an optional alarm-comment filter (flag PB0, text
                // PS0), an optional caller filter (flag PB1, text PS1) and the action list.
                PI0 = readUI16();
                PI1 = readUI16();
                PI2 = readUI32();
                PI3 = readUI8();
                PB0 = readUI8() == 1;
                if (PB0) {
                    PS0 = readString();
                }
                PB1 = readUI8() == 1;
                if (PB1) {
                    PS1 = readString();
                }

                // readActionList fills the shared static ACTIONS and ACTIONPARAMS, so they are
                // copied into this definition at once, before any later read replaces them.
                readActionList();
                BTNCLASS_ACTIONS = ACTIONS;
                BTNCLASS_ACTIONPARAMS = ACTIONPARAMS;
            }


            /**
             * On an instance PB0 is the momentary pressed flag set by pollingEvent; on a
             * definition the same field means the alarm filter is present.
             */
            private void paintBtn(Graphics g) {
                if (PB0) {
                    paintActiveBtn(g);
                    return;
                }

                if (BTNINST_NORMAL_STATE != null) {
                    BTNINST_NORMAL_STATE.paintInst(g);
                }
            }


            private void paintActiveBtn(Graphics g) {
                if (BTNINST_ACTIVE_STATE != null) {
                    BTNINST_ACTIVE_STATE.paintInst(g);
                }
            }


            /**
             * Builds both state instances now with the same matrix and colouring, so they share
             * the button's position and tint.
             */
            private Char newBtn(int[] matrix, int[] coloring) throws Exception {
                Char inst = new Char(3);
                inst.INST_CLASSTYPE = this;

                // 通常状態と押下状態の表示インスタンスを生成する
                if (PI0 != 0) {
                    // Nested instances are not stored in INSTANCES; the button draws and deletes
                    // them itself.
                    inst.BTNINST_NORMAL_STATE = CHARS[PI0].newInst(matrix, coloring);
                }
                if (PI1 != 0) {
                    inst.BTNINST_ACTIVE_STATE = CHARS[PI1].newInst(matrix, coloring);
                }

                return inst;
            }


            /**
             * Deletes both nested instances so picture instance counts stay correct.
             */
            private void deleteBtn() {
                if (BTNINST_NORMAL_STATE != null) {
                    BTNINST_NORMAL_STATE.deleteInst();
                }
                if (BTNINST_ACTIVE_STATE != null) {
                    BTNINST_ACTIVE_STATE.deleteInst();
                }
            }


            /**
             * Comma-separated substring filter: null or empty criteria match anything, otherwise
             * true when any piece occurs in text. E.g. "lunch,meet" tests "lunch", then "meet",
             * and matches "team meeting". A trailing comma adds an empty piece, which indexOf
             * finds in any text.
             */
            private static boolean matches(String criteria, String text) {
                if (criteria == null || criteria.length() == 0) {
                    return true;
                }
                int find, start = 0;
                String c1;
                do {
                    if ((find = criteria.indexOf(',', start)) == -1) {
                        c1 = criteria.substring(start);
                    } else {
                        c1 = criteria.substring(start, find);
                        start = find + 1;
                    }
                    if (text.indexOf(c1) != -1) {
                        return true;
                    }
                } while (find != -1);
                return false;
            }


            /**
             * Called on an instance with the current key bits; fires if any of the definition's
             * key bits is set, a mail with a masked detail is pending, an alarm comment passes the
             * alarm filter, or the caller's name or number passes the caller filter.
             */
            public boolean pollingEvent(int keystate) {
                Char classtype = INST_CLASSTYPE;

                // 有効なキーまたはイベントが該当するか
                // The mail mask uses bit (detail - 1); detail 1 tests bit 0 and detail 3 tests the
                // value 4.
                if ((classtype.PI2 & keystate) != 0 || (classtype.PI3 != 0 && MAIL_EVENT && ((1 << (MAIL_EVENT_DETAIL - 1)) & classtype.PI3) != 0) || (classtype.PB0 && SCHEDULED_EVENT && matches(classtype.PS0, SCHEDULED_EVENT_COMMENT)) || (classtype.PB1 && TELEPHONY_EVENT && (matches(classtype.PS1, TELEPHONY_EVENT_NAME) || matches(classtype.PS1, TELEPHONY_EVENT_NUMBER)))) {
                    // 押下状態を一瞬表示する
                    PB0 = true;
                    // Redraws with the pressed look, then restores PB0 so later redraws show the
                    // normal state.
                    redraw();
                    PB0 = false;

                    // Loads this button's actions into the shared slots that runActionList reads.
                    ACTIONS = INST_CLASSTYPE.BTNCLASS_ACTIONS;
                    ACTIONPARAMS = INST_CLASSTYPE.BTNCLASS_ACTIONPARAMS;
                    // Waits until no key bit is set, so one press fires the button once.
                    waitKeypadClear();
                    // Actions run while chunkShowFrame is scanning INSTANCES; a jump here deletes
                    // every instance, which that scan checks for afterwards.
                    runActionList();

                    return true;
                }

                // どのキーもイベントも該当しない
                return false;
            }

            /*-*****************************************************************************/
            /**
             * DefineSoundTag
             *
             */
            /* 再生系 */
            private void defineSnd() {
                // Moves the cursor past the sound bytes before building the Phrase, so the table
                // stays aligned; the bytes are copied into an exact-size array for the Phrase.
                int length;

                length = readUI16();
                int pos = POS_READING;
                POS_READING += length;

                byte[] buffer = new byte[length];
                System.arraycopy(BUFFER, pos, buffer, 0, length);

                try {
                    SNDCLASS_MSOUND = new Phrase(buffer);
                } catch (Throwable t) {
                    // 対応していない音フォーマットです
                    Alert alert = new Alert("未対応のﾌｫｰﾏｯﾄ");
                    alert.setTimeout(Alert.FOREVER);
                    // Shows the alert over the canvas, busy-waits five seconds, then ends the
                    // MIDlet.
                    Display.getDisplay(APP).setCurrent(alert, THIS);

                    long limit = System.currentTimeMillis() + 5000;
                    while (System.currentTimeMillis() < limit) {
                        // 待機
                    }

                    APP.notifyDestroyed();
                }
            }


            /**
             * Text definition: string PS0, an XY pair whose first value PI0 is the wrap width used
             * by paintText, colour PI2, then three font bytes that paintText passes to
             * Font.getFont as face PI3, size PI4 and style PI5.
             */
            private void defineText() throws Exception {
                PS0 = readString();
                int[] xy = readXY();
                PI0 = xy[0];
                PI1 = xy[1];
                PI2 = readRGB();
                PI3 = readUI8();
                PI4 = readUI8();
                PI5 = readUI8();
            }


            /**
             * The colour is transformed once per instance and the position is the matrix origin;
             * the string and font stay on the definition.
             */
            private Char newText(int[] matrix, int[] coloring) {
                Char inst = new Char(this.CLASSTYPE);
                inst.INST_CLASSTYPE = this;
                // 文字列・フォント指定はクラスのものを直接参照する
                inst.PI0 = realizeColor(coloring, this.PI2);
                inst.PI1 = operatorX(matrix, 0, 0);
                inst.PI2 = operatorY(matrix, 0, 0);
                return inst;
            }


            /**
             * Draws line after line from the instance position, each line bottom-aligned at y,
             * breaking at the wrap width or at an earlier CRLF.
             */
            private void paintText(Graphics g) {
                String text = INST_CLASSTYPE.PS0;
                int start = 0;

                int length = text.length();
                char[] ac = new char[length];
                text.getChars(0, length, ac, 0);

                Font font = Font.getFont(INST_CLASSTYPE.PI3, INST_CLASSTYPE.PI5, INST_CLASSTYPE.PI4);
                g.setFont(font);
                g.setColor(PI0);

                int fontHeight = font.getHeight();
                // y is the bottom of the first line, one font height below the instance top.
                int y = start + PI2 + fontHeight;
                int w = INST_CLASSTYPE.PI0;

                while (0 < length) {
                    int breakPos = getLineBreak(font, text, start, length, w);
                    int crlfPos = text.indexOf("\r\n", start);
                    // A CRLF before the width break ends the line there and its two chars are
                    // skipped. E.g. "ab\r\ncd" in a wide box: the width break is 6, CRLF at 2
                    // wins, "ab" is drawn, length becomes 6 - 2 - 2 = 2 and start 4; the next pass
                    // draws "cd" and length reaches 0.
                    boolean bCrLfBreak = (crlfPos != -1 && crlfPos < breakPos);
                    if (bCrLfBreak) {
                        breakPos = crlfPos;
                    }
                    int lineLen = breakPos - start;
                    g.drawChars(ac, start, lineLen, PI1, y, Graphics.BOTTOM | Graphics.LEFT);
                    length -= lineLen;
                    if (bCrLfBreak) {
                        length -= 2;
                        breakPos += 2;
                    }
                    start = breakPos;
                    y += fontHeight;
                }
            }


            private static int getLineBreak(Font font, String str, int start, int length, int width) {
                // Returns the index of the first char that would push the width past the limit, or
                // start + length when everything fits. A line takes at least one char.
                int pos = start;
                int currentWidth = 0;
                for (int n = 0; n < length; n++) {
                    char c = str.charAt(pos);
                    currentWidth += font.charWidth(c);
                    // E.g. width 20 with 8-pixel chars: running widths 8, 16, 24; the third
                    // exceeds 20, so pos = start + 2.
                    if (width < currentWidth && start < pos) {
                        break;
                    }
                    pos++;
                }
                return pos;
            }


            /**
             * Picture definition: anchor offset PI0, PI1, then the encoded image length PI6; PI5
             * records where those bytes sit in BUFFER. They are skipped now and decoded only when
             * first drawn.
             */
            private void definePict() throws Exception {
                int[] xy = readXY();
                PI0 = xy[0];
                PI1 = xy[1];
                PI6 = readUI16();
                PI5 = POS_READING;
                POS_READING += PI6;
                // PB0 marks whether PIG0 currently holds a decoded image.
                PB0 = false;
            }


            /**
             * Instance position is the matrix origin minus the anchor; on instances PI1 holds x
             * and PI0 holds y, the reverse of the definition's fields.
             */
            private Char newPict(int[] matrix, int[] coloring) throws Exception {
                Char inst = new Char(this.CLASSTYPE);
                inst.INST_CLASSTYPE = this;
                inst.PI1 = operatorX(matrix, 0, 0) - PI0;
                inst.PI0 = operatorY(matrix, 0, 0) - PI1;
                // PI2 on the definition counts live instances, which deletePict decrements.
                PI2++;

                return inst;
            }


            private void deletePict() {
                // E.g. with two live instances the count is 2; the first delete leaves 1 and the
                // second reaches 0 and frees the image.
                if (--INST_CLASSTYPE.PI2 == 0) {
                    if (INST_CLASSTYPE.PB0) {
                        // ピクチャーが全インスタンス完全停止を検知
                        INST_CLASSTYPE.PB0 = false;
                        destroyPict();
                    }
                }
            }


            /**
             * Dropping the reference and calling System.gc lets the decoded image be reclaimed;
             * paintPict decodes it again if needed.
             */
            private void destroyPict() {
                INST_CLASSTYPE.PIG0 = null;
                System.gc();
            }


            /**
             * Decodes the image from its slice of BUFFER; on failure PIG0 stays null and PB0
             * unchanged, so each later paint tries again.
             */
            private Image createPict() {
                Char c = INST_CLASSTYPE;
                try {
                    c.PIG0 = Image.createImage(BUFFER, c.PI5, c.PI6);
                    c.PB0 = true;
                } catch (Throwable th) {
                    // NOP
                }
                return c.PIG0;
            }


            /**
             * Decodes the shared image on first use, so a picture that is never drawn is never
             * decoded.
             */
            public void paintPict(Graphics g) {
                Image i = INST_CLASSTYPE.PIG0;
                if (i == null) {
                    i = createPict();
                }
                if (i != null) {
                    // ＣＬＩＰは呼び出し側で設定済み
                    g.drawImage(i, PI1, PI0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }


        /*-*****************************************************************************/
        /*-*****************************************************************************/
        private static void chunkShowFrame() {
            // Frame deadline; FRAME_START was set when the previous frame ended, so time spent
            // reading chunks counts toward it.
            final long waitFor = FRAME_START + MPF;

            // Repeats redraw and button polling until the frame time has passed (only while
            // PLAYING) or a jump, delayed or from a button, fires. While paused, only a jump leaves
            // this loop.
            frame:
            for (;;) {

                redraw();

                // A due delayed jump is checked before the frame timer, so it fires even while
                // paused.
                if (DELAY_JUMP_QUEUE && DELAY_JUMP_MARK <= System.currentTimeMillis()) {
                    jumpTo(DELAY_JUMP_GOTO_FRAME);
                    DELAY_JUMP_QUEUE = false;
                    break;
                }

                if (PLAYING && waitFor <= System.currentTimeMillis()) {
                    break;
                }

                final int keystate = getKeypadState();
                // Scans every slot up to MAX_INSTANCES inclusive; only buttons (type 3) are
                // polled, and at most one fires per scan.
                for (int i = 0, c = MAX_INSTANCES; i <= c; i++) {
                    Char char_ = INSTANCES[i];
                    if (char_ == null) {
                        // 未配置
                    } else if (char_.CLASSTYPE == 3) {
                        if (char_.pollingEvent(keystate)) {
                            // Events are consumed once a button has handled them. The break only
                            // ends this scan; the frame loop goes on unless a jump removed this
                            // button, and then the target frame is read next.
                            MAIL_EVENT = false;
                            TELEPHONY_EVENT = false;
                            SCHEDULED_EVENT = false;
                            redraw();
                            if (INSTANCES[i] == null) {
                                break frame;
                            }
                            break;
                        }
                    }
                }
            }

            // Events older than 2 s are dropped once per frame, so buttons placed in a following
            // frame can still catch a recent event.
            if (EVENT_RAISED + 2000 < System.currentTimeMillis()) {
                // 一定時間経過したイベントを破棄する
                MAIL_EVENT = false;
                TELEPHONY_EVENT = false;
                SCHEDULED_EVENT = false;
            }

            // FRAME_CURRENT counts frames shown; jumpTo overwrites it with the target frame
            // number.
            FRAME_CURRENT++;
            FRAME_START = System.currentTimeMillis();
        }


        /*-*****************************************************************************/
        private static void deleteInst() {
            // スプライトのインスタンスID（≠キャラのID）を読む
            int instid = readUI8();

            // The ID comes from readUI8, so it is 0..255 and always within the 256 slots.
            if (INSTANCES[instid] == null) {
                // 既に配置されていない？（とりあえずエラーにはしない）
                return;
            }

            // 削除対象のインスタンスを削除する（オブジェクトが存在する場合）
            INSTANCES[instid].deleteInst();
            INSTANCES[instid] = null;
        }


        /**
         * Reads instance ID, character ID, then the matrix and colouring, in that order, and
         * places the new instance in the slot.
         */
        private static void chunkNewInst() throws Exception {
            // スプライトのインスタンスID（≠キャラのID）を読む
            int instid = readUI8();
            int charid = readUI16();

            // MAX_INSTANCES only grows here; jumpTo resets it to 0.
            if (MAX_INSTANCES < instid) {
                MAX_INSTANCES = instid;
            }

            // 古いインスタンスは置き換え後に削除する
            Char old = INSTANCES[instid];

            // スプライト定義を検索する
            INSTANCES[instid] = CHARS[charid].newInst(newMatrix(), newColoring());

            // オブジェクトが存在する場合は削除する
            if (old != null) {
                old.deleteInst();
            }
        }


        /**
         * Action chunk: the list is parsed into the shared slots and run immediately.
         */
        private static void chunkDoAction() {
            readActionList();
            runActionList();
        }


        /**
         * Shared scratch slots: readActionList fills them and runActionList reads them; buttons
         * keep their own copies and put them back before running.
         */
        protected static int[] ACTIONS;
        protected static Object[] ACTIONPARAMS;


        /**
         * Format: a count byte, then for each action an ID byte followed by its parameters; IDs
         * without parameters store null.
         */
        protected static void readActionList() {
            int actionCount = readUI8();
            ACTIONS = new int[actionCount];
            ACTIONPARAMS = new Object[actionCount];
            Object ob;
            for (int n = 0; n < actionCount; n++) {
                int nID = readUI8();
                ACTIONS[n] = nID;
                ob = null;
                switch (nID) {
                    case 1: // gotoFrame
                    case 6: // playSnd
                        ob = new Integer(readUI16());
                        break;
                    case 7: // turnVibeOn
                    case 8: // turnLightOn
                        ob = new Integer(readUI8());
                        break;
                    case 9: // setSoftLabel
                        // The soft-key index byte is folded into the ID, giving 0x090000 or
                        // 0x090001, and the label string becomes the parameter.
                        ACTIONS[n] = readUI8() == 0 ? 0x09_00_00 : 0x09_00_01;
                        ob = readString();
                        break;
                    case 10: // setFrameBgColor
                        ob = new Integer(readRGB());
                        break;
                    case 11: // gotoFrameWaitMp
                        // Delay in milliseconds (32-bit), then the target frame.
                        ob = new DoubleIntParam(readUI32(), readUI16());
                        break;
                    case 12: // ifDoRnd
                        int nRnds = readUI8();
                        DoubleIntParam[] rap = new DoubleIntParam[nRnds];
                        for (int n2 = 0; n2 < nRnds; n2++) {
                            // Each choice is a threshold byte 0..255 and a frame number.
                            rap[n2] = new DoubleIntParam(readUI8(), readUI16());
                        }
                        ob = rap;
                        break;
                }
                ACTIONPARAMS[n] = ob;
            }
        }


        /**
         * Runs actions in list order; Integer parameters are unboxed into nParam, any other
         * parameter gives 0 and is cast where its case needs it.
         */
        protected static void runActionList() {
            int actionCount = ACTIONS.length;
            int nID;
            Object obParam;
            int nParam;
            for (int n = 0; n < actionCount; n++) {
                nID = ACTIONS[n];
                obParam = ACTIONPARAMS[n];
                if (obParam instanceof Integer) {
                    nParam = ((Integer)obParam).intValue();
                } else {
                    nParam = 0;
                }
                switch (nID) {
                    case 0x00_00_01: // gotoFrame
                        // jumpTo moves the cursor and deletes all instances; later actions in the
                        // same list still run.
                        jumpTo(nParam);
                        break;

                    case 0x00_00_02: // --- play
                        PLAYING = true;
                        break;

                    case 0x00_00_03: // finish
                        APP.notifyDestroyed();
                        break;

                    case 0x00_00_04: // --- pause
                        PLAYING = false;
                        break;

                    case 0x00_00_05: // --- stopSnd
                        stopSnd();
                        break;

                    case 0x00_00_06: // playSnd
                        stopSnd();
                        // Character 0 means stop only.
                        if (nParam != 0) {
                            try {
                                // Errors from setting or playing the phrase are swallowed, leaving
                                // no sound playing.
                                ACTIVE_SND = CHARS[nParam].SNDCLASS_MSOUND;
                                ACTIVE_SND_PLAYER.setPhrase(ACTIVE_SND);
                                ACTIVE_SND_PLAYER.play();
                            } catch (Throwable th) {
                            }
                        }
                        break;

                    case 0x00_00_07: // turnVibeOn
                        if (nParam == 0) {
                            DeviceControl.getDefaultDeviceControl().setDeviceActive(5, false);
                        } else {
                            DeviceControl.getDefaultDeviceControl().setDeviceActive(5, true);
                        }
                        break;

                    case 0x00_00_08: // turnLightOn
                        if (nParam == 0) {
                            DeviceControl.getDefaultDeviceControl().setDeviceActive(4, false);
                        } else {
                            DeviceControl.getDefaultDeviceControl().setDeviceActive(4, true);
                        }
                        break;

                    case 0x00_00_0A: // setFrameBgColor
                        FRAME_BG = nParam;
                        break;

                    case 0x00_00_0B: // gotoFrameWaitMp
                        DoubleIntParam p = (DoubleIntParam)obParam;
                        long n2 = p.N1;
                        // A delay of 0 cancels a pending jump; otherwise it replaces any pending
                        // one, e.g. a delay of 1500 queues the jump 1.5 s from now.
                        if (n2 == 0) {
                            // 遅延ジャンプを解除
                            DELAY_JUMP_QUEUE = false;
                        } else {
                            DELAY_JUMP_QUEUE = true;
                            DELAY_JUMP_MARK = n2 + System.currentTimeMillis();
                            DELAY_JUMP_GOTO_FRAME = p.N2;
                        }
                        break;

                        case 0x00_00_0C: // ifDoRnd
                            DoubleIntParam[] p_ = (DoubleIntParam[])obParam;
                            int c = p_.length;
                            int nRnd = RANDOMIZER.nextInt();
                            // Folds the random int into 0..255; e.g. -300 becomes 300 % 256 = 44.
                            nRnd = (nRnd < 0 ? -nRnd : nRnd) % 256;
                            for (int n_ = 0; n_ < c; n_++) {
                                DoubleIntParam p1 = p_[n_];
                                // The first threshold at or above the value wins, so thresholds
                                // act as cumulative ranges: with (63, f1), (127, f2), (255, f3) a
                                // value of 100 jumps to f2. If none is reached, nothing happens.
                                if (nRnd <= p1.N1) {
                                    jumpTo(p1.N2);
                                    break;
                                }
                            }
                            break;

                        // ------
                        case 0x09_00_00: // soft label 0
                            setSoftLabel(THIS, 0, (String)obParam);
                            break;

                        case 0x09_00_01: // soft label 1
                            setSoftLabel(THIS, 1, (String)obParam);
                            break;

                }
            }
        }


        /**
         * Time of the latest listener event; chunkShowFrame clears all event flags once it is more
         * than 2 s old.
         */
        private static long EVENT_RAISED;


        /*-*****************************************************************************/
        /* Initialize Player */
        private static Phrase SYSTEM_PHRASE;
        /**
         * Track holding the bundled system.spf phrase, which the mail listener plays.
         */
        private static PhraseTrack SYSTEM_PHRASE_TRACK;


        /**
         * Sets up everything that does not need the document: canvas, sizes, sound track, soft
         * keys, off-screen image, system sound and listeners. Any failure shows an error alert and
         * ends the MIDlet.
         */
        private static void initPlayer(SpicydogApp app) {
            try {
                APP = app;
                THIS = new SpicydogCanvas();

                CANVAS_WIDTH = THIS.getWidth();
                CANVAS_HEIGHT = THIS.getHeight();

                ACTIVE_SND_PLAYER = PhrasePlayer.getPlayer().getTrack();

                DDCOLOR_WHITE = 0xFF_FF_FF;
                DDCOLOR_BLACK = 0x00_00_00;
                INSTANCES = new Char[256]; // インスタンスIDはUI8
                DELAY_JUMP_QUEUE = false;

                initSoftLabel(THIS);
                // The canvas is shown before the off-screen image exists; paint returns early
                // until GRAPHICS_IMAGE is set.
                Display.getDisplay(APP).setCurrent(THIS);

                // オフスクリーンバッファの構築
                GRAPHICS_IMAGE = Image.createImage(CANVAS_WIDTH, CANVAS_HEIGHT);
                GRAPHICS = GRAPHICS_IMAGE.getGraphics();

                // システム効果音をロードしておく
                InputStream input = THIS.getClass().getResourceAsStream("system.spf");
                if (input == null) {
                    throw new IllegalStateException();
                }
                byte[] p = new byte[1024];
                // The system sound is read to its end, at most 1024 bytes.
                int length = 0;
                // read may return fewer bytes than asked, so reading repeats until the buffer is
                // full or the stream ends; e.g. reads of 600 and 200 bytes give length 800.
                for (int n; length < p.length && 0 < (n = input.read(p, length, p.length - length));) {
                    length += n;
                }
                input.close();
                // Copied to an array of exactly the bytes read, since the Phrase is built from the
                // whole array.
                byte[] phrase = new byte[length];
                System.arraycopy(p, 0, phrase, 0, length);
                SYSTEM_PHRASE = new Phrase(phrase);
                SYSTEM_PHRASE_TRACK = PhrasePlayer.getPlayer().getTrack();
                SYSTEM_PHRASE_TRACK.setPhrase(SYSTEM_PHRASE);

                // リスナ登録
                DeviceControl.setMailListener(THIS);
                DeviceControl.setScheduledAlarmListener(THIS);
                DeviceControl.setTelephonyListener(THIS);
            } catch (Throwable t) {
                Alert alert = new Alert("ｽﾊﾟｲｼｰﾄﾞｯｸﾞ", "ｱﾌﾟﾘｹｰｼｮﾝ初期化時に致命的ｴﾗｰが発生" + t.toString(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(app).setCurrent(alert, THIS);
                // Waits until no key is pressed before ending.
                waitKeypadClear();
                app.destroyApp(false);
                app.notifyDestroyed();
            }
        }


        /**
         * Each call starts a new playback thread; startApp makes sure this is called once.
         */
        protected static synchronized void play() {
            Thread thread = new Thread(THIS);
            thread.start();
        }


        /**
         * The parsing steps must run in this order, since each reads the section that follows the
         * previous one through the shared cursor.
         */
        public void run() {
            try {
                // ロード＆ヘッダ解析
                loadDocument();
                header();

                // キャラクターテーブルの読み込み
                defineChars();

                // フレームラベル定義
                defineLabels();

                // Ｔａｇ解析＆シーン制御
                runInstructions();
            } catch (Throwable t) {
                Alert alert = new Alert("再生ｴﾗｰ", t.toString(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(APP).setCurrent(alert, THIS);
            }
        }


        /*-*****************************************************************************/
        /* reading */
        private static void loadDocument() throws Exception {
            // The first 4 bytes are a big-endian total length that counts themselves; the rest
            // goes into BUFFER from offset 4, so file offsets equal buffer offsets. E.g. a length
            // of 1000 reads 996 more bytes.
            InputStream input = THIS.getClass().getResourceAsStream("sdp.sdc");
            if (input == null) {
                throw new IllegalStateException();
            }
            DataInputStream dataInput = new DataInputStream(input);
            int length = dataInput.readInt();
            BUFFER = new byte[length];
            dataInput.readFully(BUFFER, 4, length - 4);
            input.close();
        }


        /**
         * Header fields in order: stage size as XY, frame rate byte, default background, border
         * colour, loop flag and clock type.
         */
        private static void header() throws Exception {
            // ヘッダの解析
            skip(4); // 先頭4バイト（長さ）
            int[] xy = readXY();
            DRAW_WIDTH = xy[0];
            DRAW_HEIGHT = xy[1];
            // A rate byte of 0 throws ArithmeticException, which run reports in its error alert.
            MPF = 1000 / readUI8();
            DEFAULT_FRAME_BG = readRGB();
            DEFAULT_FRAME_BD = readRGB();
            LOOP_PLAY = readUI8() != 0;
            CLOCK_TYPE = readUI8();
            // Clock images load during header parsing, so a missing image ends playback before any
            // frame is drawn.
            initClock();
        }


        private static void initClock() throws Exception {
            CLOCK_FONT = null;
            // Clock images are /S0.png to /S19.png for small or /L0.png to /L19.png for large.
            // Indexes 0 to 9 are digits, 10 to 12 are separators and 13 to 19 are the weekdays,
            // Sunday to Saturday. Other clock types load nothing.
            CLOCK_FONT = new Image[20];
            System.gc();
            String prefix = "/L";
            switch (CLOCK_TYPE) {
                case 1: // small
                    prefix = "/S";
                    // fall through
                case 2: // large
                    for (int n = 0; n < CLOCK_FONT.length; n++) {
                        // Image.createImage throws if a resource is missing, which ends playback
                        // through run's alert.
                        CLOCK_FONT[n] = Image.createImage(prefix + n + ".png");
                    }
                    break;
            }
        }


        /*-*****************************************************************************/
        private static void defineChars() throws Exception {
            // Reset here since no instance exists yet.
            MAX_INSTANCES = 0;
            int charid, chartype;
            Char c;

            // キャラクターテーブルの読み込み
            MAX_CHAR = readUI16();
            // One extra slot lets IDs 0..MAX_CHAR be stored; a larger ID throws
            // ArrayIndexOutOfBoundsException.
            CHARS = new Char[MAX_CHAR + 1];
            for (int n = 0; n < MAX_CHAR; n++) {
                charid = readUI16();
                chartype = readUI8();
                c = new Char(chartype);
                // defineClass consumes this character's body before the next entry's ID is read.
                c.defineClass();
                CHARS[charid] = c;
            }
        }


        /**
         * Each label maps a frame number to an absolute offset in BUFFER; for a duplicate frame,
         * Hashtable.put keeps the last offset.
         */
        private static void defineLabels() {
            LABELS = new Hashtable();
            int labelCount = readUI16();
            for (int n = 0; n < labelCount; n++) {
                int frame = readUI16();
                int seek = readUI32();
                LABELS.put(new Integer(frame), new Integer(seek));
            }
        }


        /*-*****************************************************************************/
        private static void runInstructions() throws Exception {
            // チャンクを読み取りつつ実行（ここから、フレーム毎の解析が始まる）
            int instid;

            // Frame state is reset before the first chunk.
            FRAME_BG = DEFAULT_FRAME_BG;
            FRAME_START = System.currentTimeMillis();
            PLAYING = true;
            FRAME_CURRENT = 0;

            // Reads one chunk ID per pass until an end chunk without looping; an ID not listed
            // below consumes only its own byte.
            for (;;) {
                instid = readUI8();
                switch (instid) {
                    case 0: // showFrame
                        chunkShowFrame();
                        break;
                    case 1: // newInst
                        chunkNewInst();
                        break;
                    case 2: // deleteInst
                        deleteInst();
                        break;
                    case 4: // doAction
                        chunkDoAction();
                        break;
                    case 0xFF: // end
                        if (LOOP_PLAY) {
                            // Looping needs a label for frame 0, since jumpTo looks it up.
                            jumpTo(0);
                        } else {
                            APP.notifyDestroyed();
                            return;
                        }
                        break;
                }
            }
        }


        /**
         * Deletes every instance in slot order, resets MAX_INSTANCES and sets the cursor to the
         * label's offset; a frame without a label throws NullPointerException when unboxing the
         * lookup result.
         */
        private static void jumpTo(int frame) {
            // キャラを一通り削除して、指定フレームから再生
            for (int n = 0; n <= MAX_INSTANCES; n++) {
                if (INSTANCES[n] != null) {
                    INSTANCES[n].deleteInst();
                    INSTANCES[n] = null;
                }
            }
            MAX_INSTANCES = 0;
            POS_READING = ((Integer)LABELS.get(new Integer(frame))).intValue();
            FRAME_CURRENT = frame;
        }


        /*-*****************************************************************************/
        /* drawer */
        private static void redraw() {
            // Renders the whole stage into the off-screen image and requests a repaint; holding
            // THIS keeps paint from copying a half-drawn image.
            synchronized (THIS) {
                final Graphics g = GRAPHICS;

                // translate is relative, so this changes nothing; the offset is already back at
                // the origin because the previous call translated back at its end.
                g.translate(0, 0);
                g.setColor(DEFAULT_FRAME_BD);
                g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                // Centres the stage; e.g. a 240x268 canvas and a 200x200 stage give x = 20, y =
                // 34.
                final int x = (CANVAS_WIDTH - DRAW_WIDTH) / 2;
                final int y = (CANVAS_HEIGHT - DRAW_HEIGHT) / 2;

                // The clip keeps instances from drawing into the border; it is set before
                // translating, in canvas coordinates.
                g.setClip(x, y, DRAW_WIDTH, DRAW_HEIGHT);
                g.translate(x, y);
                g.setColor(FRAME_BG);
                g.fillRect(0, 0, DRAW_WIDTH, DRAW_HEIGHT);

                // Instances draw in ID order, so a higher ID appears on top.
                for (int n = 0; n <= MAX_INSTANCES; n++) {
                    Char c = INSTANCES[n];
                    if (c != null) {
                        c.paintInst(g);
                    }
                }

                drawClock();

                // Undoes the stage offset; the clip stays set until the next redraw replaces it.
                g.translate(-x, -y);
                THIS.repaint();
            }
        }


        /**
         * Draws month, day and weekday on one row and hour:minute on the row below, at the
         * bottom-left of the stage; each glyph advances by the width of glyph 0 plus 2.
         */
        private static void drawClock() {
            if (CLOCK_TYPE == 0) {
                return;
            }

            Graphics g = GRAPHICS;

            Calendar cal = Calendar.getInstance();

            Image font[] = CLOCK_FONT;
            int w = font[0].getWidth() + 2;
            int x = 6;
            int h = font[0].getHeight() + 6;
            // Two rows above the stage bottom, each glyph height plus 6; e.g. 12-pixel glyphs give
            // h = 18 and y = DRAW_HEIGHT - 36.
            int y = DRAW_HEIGHT - h * 2;

            // Calendar.MONTH is 0-based; e.g. March is 2, becomes 3 and is drawn as 0 then 3.
            int k = cal.get(Calendar.MONTH) + 1;
            g.drawImage(font[k / 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[k % 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[11], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;

            k = cal.get(Calendar.DAY_OF_MONTH);
            g.drawImage(font[k / 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[k % 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[12], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;

            // DAY_OF_WEEK is 1 for Sunday, so Sunday uses image 13 and Saturday image 19.
            k = 13 + cal.get(Calendar.DAY_OF_WEEK) - 1;
            g.drawImage(font[k], x, y, Graphics.TOP | Graphics.LEFT);

            x = 6;
            y += h;

            // 24-hour value; e.g. 09:05 draws 0, 9, image 10, 0, 5.
            k = cal.get(Calendar.HOUR_OF_DAY);
            g.drawImage(font[k / 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[k % 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;

            k = cal.get(Calendar.MINUTE);
            g.drawImage(font[k / 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.drawImage(font[k % 10], x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
        }


        /*-*****************************************************************************/
        /* soundPlayer */
        protected static void stopSnd() {
            // Stops and detaches the active phrase if any, ignoring errors; ACTIVE_SND is cleared
            // in every case.
            if (ACTIVE_SND != null) {
                try {
                    ACTIVE_SND_PLAYER.stop();
                    ACTIVE_SND_PLAYER.removePhrase();
                } catch (Throwable th) {
                }
            }
            ACTIVE_SND = null;
        }


        /*-*****************************************************************************/
        /* Canvas overrider */
        public void paint(Graphics g) {
            // Copies the off-screen image; locking THIS keeps the copy from overlapping a redraw.
            synchronized (THIS) {
                if (GRAPHICS_IMAGE == null) {
                    return;
                }
                g.drawImage(GRAPHICS_IMAGE, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }


        /*-*****************************************************************************/
        /* reactions */
        private static int getKeypadState() {
            // Returns device state 3 as a bit set; pollingEvent ANDs it with each button's key
            // mask.
            return DeviceControl.getDefaultDeviceControl().getDeviceState(3);
        }


        /**
         * Spins without sleeping until the state is 0, meaning no bit is set.
         */
        protected static void waitKeypadClear() {
            while (getKeypadState() != 0) {
                // NOP
            }
        }


        /*-*****************************************************************************/
        /* soft key control */
        private static void initSoftLabel(Canvas canvas) {
            // Two screen commands with empty labels and priorities 1 and 2.
            canvas.addCommand(SOFT_LABEL[0] = new Command("", Command.SCREEN, 1));
            canvas.addCommand(SOFT_LABEL[1] = new Command("", Command.SCREEN, 2));
        }


        /**
         * A Command's label cannot be changed, so the chosen one is replaced; both are removed and
         * added again in index order.
         */
        private static void setSoftLabel(Canvas canvas, int which, String label) {
            canvas.removeCommand(SOFT_LABEL[0]);
            canvas.removeCommand(SOFT_LABEL[1]);
            SOFT_LABEL[which] = new Command(label, Command.SCREEN, which == 0 ? 1 : 2);
            canvas.addCommand(SOFT_LABEL[0]);
            canvas.addCommand(SOFT_LABEL[1]);
        }


        /*-*****************************************************************************/
        /* systemSound */
        private static void playSystemSound(int call) {
            // Restarts the system phrase; the argument is passed to PhraseTrack.play as is, and
            // errors are ignored.
            stopSystemSound();
            try {
                SYSTEM_PHRASE_TRACK.play(call);
            } catch (Throwable t) {
                // NOP
            }
        }


        /**
         * Errors from stop are ignored, so this is also harmless before the track exists.
         */
        private static void stopSystemSound() {
            try {
                SYSTEM_PHRASE_TRACK.stop();
            } catch (Throwable t) {
            }
        }


        /*-*****************************************************************************/
        /* event listeners */
        public void notice(String comment) {
            // Alarms and calls only record the event and pause the app. Buttons that match react
            // on the next poll after resuming.
            // The flag is set last: the playback thread polls it and then reads the values.
            SCHEDULED_EVENT_COMMENT = comment;
            EVENT_RAISED = System.currentTimeMillis();
            SCHEDULED_EVENT = true;
            // pauseApp here only stops the system sound; notifyPaused tells the platform the app
            // is paused, and IS_RESUMED keeps the next startApp from starting another thread.
            APP.pauseApp();
            APP.notifyPaused();
        }


        /**
         * Mail: records detail and time under THIS and plays the system sound unless detail is 2;
         * unlike alarms and calls it does not pause the app.
         */
        public void received(String name, String address, int detail) {
            synchronized (THIS) {
                MAIL_EVENT = true;
                MAIL_EVENT_DETAIL = detail;
                EVENT_RAISED = System.currentTimeMillis();
                if (detail != 2) {
                    playSystemSound(4);
                }
            }
        }


        /**
         * Call: records name, number and time, then pauses the app like notice does.
         */
        public void ring(String name, String number) {
            TELEPHONY_EVENT_NAME = name;
            TELEPHONY_EVENT_NUMBER = number;
            EVENT_RAISED = System.currentTimeMillis();
            // Set after the name and number, as in notice.
            TELEPHONY_EVENT = true;
            APP.pauseApp();
            APP.notifyPaused();
        }


        /**
         * Required by the listener interface; no state changes.
         */
        public void ignored() {
            // 何もしない
        }
    }


    /*-*****************************************************************************/
    private static class DoubleIntParam {

        /**
         * N1 and N2 hold the delay and frame for gotoFrameWaitMp, or the threshold and frame for
         * each ifDoRnd choice.
         */
        protected final int N1, N2;


        DoubleIntParam(int n1, int n2) {
            N1 = n1;
            N2 = n2;
        }
    }
}
