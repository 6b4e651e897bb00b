import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds small documents in the format that SpicydogApp's readers define: header, char table,
 * frame labels, then chunks. The one builder the tests share; it also made src/main/resources/sdp.sdc
 * (see sample()).
 */
class Doc {

    /** A writer in the document's encodings. */
    static class Out extends ByteArrayOutputStream {
        Out u8(int n) {
            write(n);
            return this;
        }

        Out u16(int n) {
            return u8(n >> 8).u8(n);
        }

        Out u32(int n) {
            return u16(n >> 16).u16(n);
        }

        Out xy(int x, int y) {
            return u8(x >> 4).u8((x << 4) | ((y >> 8) & 0xF)).u8(y);
        }

        Out rgb(int c) {
            return u8(c >> 16).u8(c >> 8).u8(c);
        }

        Out str(String s) {
            return u16(s.length()).raw(s.getBytes());
        }

        Out raw(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        Out list(Out[] actions) {
            u8(actions.length);
            for (Out a : actions) {
                raw(a.toByteArray());
            }
            return this;
        }
    }

    /** An action: its id, then its parameters are written on. */
    static Out a(int id) {
        return new Out().u8(id);
    }

    private final Out head = new Out().u8(0).u8(0).u8(0).u8(0), chars = new Out(), chunks = new Out();
    private final Hashtable<Integer, Integer> labels = new Hashtable<>();
    private int charCount;
    final int width, height;

    /** The header: stage size, frames a second, colours, loop flag, clock type (0 none, 1 small, 2 large). */
    Doc(int width, int height, int fps, int bg, int border, boolean loop, int clock) {
        this.width = width;
        this.height = height;
        head.xy(width, height).u8(fps).rgb(bg).rgb(border).u8(loop ? 1 : 0).u8(clock);
        label(0);
    }

    private Out def(int id, int type) {
        charCount++;
        return chars.u16(id).u8(type);
    }

    Doc pict(int id, int offX, int offY, byte[] png) {
        def(id, 1).xy(offX, offY).u16(png.length).raw(png);
        return this;
    }

    Doc snd(int id, byte[] data) {
        def(id, 2).u16(data.length).raw(data);
        return this;
    }

    /** alarm and call are the filters; null leaves that event off. */
    Doc btn(int id, int normal, int active, int keys, int mail, String alarm, String call, Out... actions) {
        Out o = def(id, 3).u16(normal).u16(active).u32(keys).u8(mail);
        for (String filter : new String[] { alarm, call }) {
            o.u8(filter == null ? 0 : 1);
            if (filter != null) {
                o.str(filter);
            }
        }
        o.list(actions);
        return this;
    }

    Doc text(int id, String s, int width, int rgb, int face, int size, int style) {
        def(id, 4).str(s).xy(width, 0).rgb(rgb).u8(face).u8(size).u8(style);
        return this;
    }

    Doc label(int frame) {
        labels.put(frame, chunks.size());
        return this;
    }

    /** x, y from the stage centre; then three adds and three 8.8 multipliers, or none for no change. */
    Doc place(int inst, int ch, int x, int y, int... coloring) {
        chunks.u8(1).u8(inst).u16(ch).xy(x, y);
        int[] c = coloring.length == 0 ? new int[] { 0, 0, 0, 256, 256, 256 } : coloring;
        for (int n = 0; n < 6; n++) {
            if (n < 3) {
                chunks.u16(c[n]);
            } else {
                chunks.u16(c[n] >> 8).u8(c[n]);
            }
        }
        return this;
    }

    Doc remove(int inst) {
        chunks.u8(2).u8(inst);
        return this;
    }

    Doc act(Out... actions) {
        chunks.u8(4).list(actions);
        return this;
    }

    Doc show() {
        chunks.u8(0);
        return this;
    }

    byte[] bytes() {
        Out doc = new Out();
        doc.raw(head.toByteArray()).u16(charCount).raw(chars.toByteArray()).u16(labels.size());
        int base = doc.size() + labels.size() * 6;
        for (Enumeration<Integer> e = labels.keys(); e.hasMoreElements();) {
            int frame = e.nextElement();
            doc.u16(frame).u32(base + labels.get(frame));
        }
        doc.raw(chunks.toByteArray()).u8(0xFF);
        byte[] b = doc.toByteArray();
        for (int n = 0; n < 4; n++) {
            b[n] = (byte)(b.length >> (24 - 8 * n));
        }
        return b;
    }

    /** The sample, src/main/resources/sdp.sdc: a text, a picture that key 5 (a button) turns the stage yellow with; looping. */
    static Doc sample() throws Exception {
        return new Doc(120, 120, 10, 0xFFFFFF, 0x000000, true, 0).text(1, "Press 5", 100, 0x0000FF, 0, 0, 0).pict(2, 10, 10, png(20, 20, 0xFF0000))
                .btn(3, 2, 0, 1 << 5, 0, null, null, a(10).rgb(0xFFFF00)).place(1, 1, -55, -55).place(2, 3, 30, 30).show();
    }

    /** A PNG of one colour. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                i.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(i, "png", out);
        return out.toByteArray();
    }
}
