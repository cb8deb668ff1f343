/*
 * Reads and writes color swatch files as blocks of big-endian 16-bit values: a version-1 block of
 * unnamed color entries, optionally followed by a version-2 block with the same entries plus a
 * name for each. Both write overloads recreate the file, emit the version-1 block through
 * writeVersion1 and then, when names are available, the version-2 block through writeVersion2. The
 * two writers share one per-entry layout, a type code and four component shorts, and the version-2
 * writer appends a length-prefixed UTF-16 name. The reader walks the blocks in order, keeps the
 * entries of the last block it accepts, and rebuilds each color through the supplied ColorFactory.
 */
package pl.torvitec.colors.filetypes;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.torvitec.colors.domain.CmykColor;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.HsvColor;
import pl.torvitec.colors.domain.NamedColor;
import pl.torvitec.colors.domain.NamedColorObj;
import pl.torvitec.colors.domain.RgbColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;

public class PhotoshopColorSwatch {
    /**
     * Writes a Photoshop color swatch file with colors.
     *
     * @param file   to write colors in.
     * @param colors to be written.
     */
    public static void write(File file, Collection<? extends Color> colors, Mode mode, String... names) throws IOException {
        // Removing and recreating the file means the output starts empty and holds only the blocks
        // written below.
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();

        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {

        //first write down version 1
        writeVersion1(colors, mode, out);

        // A version-2 block is added only when names were passed or the mode is RAL; a null or
        // empty names array in any other mode yields a file with the version-1 block only.
        if ((names != null && names.length > 0) || mode == Mode.RAL) {
            List<NamedColor> namedColors = new ArrayList<>(colors.size());
            // In RAL mode each entry is named after its color's RAL name and the names argument is
            // ignored.
            if (mode == Mode.RAL) {
                for (Color color : colors) {
                    namedColors.add(new NamedColorObj(color.getRal().getName(), color));
                }
            } else {
                Iterator<? extends Color> colorIterator = colors.iterator();
                // With enough names, they pair one-to-one with colors in iteration order;
                // otherwise the first name is numbered from 1, so names {"Sky"} with three colors
                // gives "Sky 1", "Sky 2", "Sky 3".
                if(names.length >= colors.size()) {
                    for (int i = 0; i < colors.size(); i++) {
                        namedColors.add(new NamedColorObj(names[i], colorIterator.next()));
                    }
                } else {
                    for (int i = 0; i < colors.size(); i++) {
                        namedColors.add(new NamedColorObj(names[0] + " " + (i + 1), colorIterator.next()));
                    }
                }
            }

            writeVersion2(namedColors, mode, out);
        }

        } finally {
            out.close();
        }
    }

    /**
     * NamedColor is a Color subtype, so the same collection feeds both blocks; unlike the other
     * overload, the version-2 block is always written and names come from the entries themselves.
     */
    public static void write(File file, Collection<NamedColor> namedColors, Mode mode) throws IOException {
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();

        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {

        //first write down version 1
        writeVersion1(namedColors, mode, out);
        //and then version 2
        writeVersion2(namedColors, mode, out);


        } finally {
            out.close();
        }
    }

    /**
     * Writes a header of version number and entry count, then one 10-byte entry per color. Every
     * color is converted to the chosen mode before scaling, so one type code covers the whole
     * block.
     */
    private static void writeVersion1(Collection<? extends Color> colors, Mode mode, DataOutputStream out) throws IOException {
        //Version
        out.writeShort(1);
        //Number of colors
        out.writeShort(colors.size());
        short colorType = 0;
        // RAL has no type code of its own and is stored as RGB, type 0; a mode without a case here
        // also keeps type 0.
        switch (mode) {
            case RGB:
            case RAL:
                //RGB
                colorType = 0;
                break;
            case HSV:
                //HSV
                colorType = 1;
                break;
            case CMYK:
                //CMYK
                colorType = 2;
                break;
        }
        for (Color c : colors) {
            //Writes color type
            out.writeShort(colorType);

            short c1;
            short c2;
            short c3;
            short c4;

            switch (mode) {
                case RAL:
                    // The RAL color is resolved to RGB first, so reading the file back rebuilds it
                    // through the RGB path.
                    RgbColor color = new RgbColor(c.getRal().toColor());

                    // Scaling by 256 moves the channel into the high byte: a channel of 255
                    // becomes 65280, which the reader divides back to 255 with integer division.
                    c1 = (short) (color.getR() * 256);
                    c2 = (short) (color.getG() * 256);
                    c3 = (short) (color.getB() * 256);
                    c4 = 0;
                    break;
                case RGB:
                    RgbColor rgb = c.getRgb();

                    c1 = (short) (rgb.getR() * 256);
                    c2 = (short) (rgb.getG() * 256);
                    c3 = (short) (rgb.getB() * 256);
                    c4 = 0;

                    break;
                case HSV:
                    HsvColor hsv = c.getHsv();

                    // Hue is scaled by 182.04 and S and V by 655.35, truncated through int; H 180
                    // gives 32767 (32767.2 truncated). The short cast keeps the low 16 bits, so
                    // results above 32767 still arrive intact through readUnsignedShort.
                    c1 = (short) (int) (hsv.getH() * 182.04);
                    c2 = (short) (int) (hsv.getS() * 655.35);
                    c3 = (short) (int) (hsv.getV() * 655.35);
                    c4 = 0;
                    break;

                case CMYK:
                    CmykColor cmyk = c.getCmyk();

                    // Only CMYK uses the fourth component, to carry K; every other mode writes 0
                    // there.
                    c1 = (short) (int) (cmyk.getC() * 655.35);
                    c2 = (short) (int) (cmyk.getM() * 655.35);
                    c3 = (short) (int) (cmyk.getY() * 655.35);
                    c4 = (short) (int) (cmyk.getK() * 655.35);
                    break;
                // A mode without a case writes all-zero components under type 0.
                default:
                    c1 = c2 = c3 = c4 = 0;
            }

            //Creates color
            out.writeShort(c1);
            out.writeShort(c2);
            out.writeShort(c3);
            out.writeShort(c4);
        }
    }

    /**
     * Uses the same header and entry layout as writeVersion1, with version 2, and follows each
     * entry with its name.
     */
    private static void writeVersion2(Collection<NamedColor> namedColors, Mode mode, DataOutputStream out) throws IOException {
        //Version
        out.writeShort(2);
        //Number of colors
        out.writeShort(namedColors.size());
        short colorType = 0;
        switch (mode) {
            case RGB:
            case RAL:
                //RGB
                colorType = 0;
                break;
            case HSV:
                //HSV
                colorType = 1;
                break;
            case CMYK:
                //CMYK
                colorType = 2;
                break;
        }
        for (NamedColor nc : namedColors) {
            //Writes color type
            out.writeShort(colorType);

            short c1;
            short c2;
            short c3;
            short c4;

            switch (mode) {
                case RAL:
                    RgbColor color = new RgbColor(nc.getRal().toColor());

                    c1 = (short) (color.getR() * 256);
                    c2 = (short) (color.getG() * 256);
                    c3 = (short) (color.getB() * 256);
                    c4 = 0;
                    break;
                case RGB:
                    RgbColor rgb = nc.getRgb();

                    c1 = (short) (rgb.getR() * 256);
                    c2 = (short) (rgb.getG() * 256);
                    c3 = (short) (rgb.getB() * 256);
                    c4 = 0;

                    break;
                case HSV:
                    HsvColor hsv = nc.getHsv();


                    c1 = (short) (int) (hsv.getH() * 182.04);
                    // Value is computed before saturation here, but the writes below still emit
                    // saturation second and value third.
                    c3 = (short) (int) (hsv.getV() * 655.35);
                    c2 = (short) (int) (hsv.getS() * 655.35);
                    c4 = 0;
                    break;

                case CMYK:
                    CmykColor cmyk = nc.getCmyk();

                    c1 = (short) (int) (cmyk.getC() * 655.35);
                    c2 = (short) (int) (cmyk.getM() * 655.35);
                    c3 = (short) (int) (cmyk.getY() * 655.35);
                    c4 = (short) (int) (cmyk.getK() * 655.35);
                    break;
                default:
                    c1 = c2 = c3 = c4 = 0;

            }

            //Creates color
            out.writeShort(c1);
            out.writeShort(c2);
            out.writeShort(c3);
            out.writeShort(c4);

            // The name is stored as an int count of UTF-16 units that includes a trailing zero
            // character: "Red" writes 4, then R, e, d and 0. A null name writes a count of 0 and
            // no characters.
            String name = nc.getName();
            if (name != null) {
                out.writeInt(name.length() + 1);
                out.writeChars(name);
                out.writeChar(0);
            } else {
                out.writeInt(0);
            }
        }
    }

    /**
     * Reads a Photoshop color swatch file.
     *
     * @param uri      to stream.
     * @param context  to resolve uri stream.
     * @param instance to build color.
     * @return list of read colors.
     * @throws IOException when the stream cannot be read.
     */
    public static List<NamedColor> read(Uri uri, Context context, ColorFactory instance) throws IOException, IllegalStateException {
        DataInputStream in = new DataInputStream(context.getContentResolver().openInputStream(uri));

        // Both start at 0, so a normal first block passes the ordering check; a first block with a
        // negative version or count is rejected and null is returned.
        short prevVer = 0;
        short prevNum = 0;
        List<NamedColor> colors = null;
        try {

        // Blocks are read while the stream reports available bytes; an empty stream makes the
        // first readShort throw EOFException.
        do {
            short version = in.readShort();
            short colorNum = in.readShort();

            // A block whose version or count is smaller than the previous one stops reading before
            // the list is replaced, so the earlier block's colors are returned; for example, a
            // version-2 block with fewer colors than the version-1 block leaves the version-1
            // result.
            if (version < prevVer || colorNum < prevNum) {
                break;
            }

            // Each accepted block starts a fresh list, so the named version-2 colors replace the
            // unnamed version-1 ones.
            colors = new LinkedList<>();

            prevVer = version;
            prevNum = colorNum;

            for (int i = 0; i < colorNum; i++) {

                short colorType = in.readShort();

                // Components are read unsigned, 0 to 65535, which matches the low 16 bits the
                // writer stores.
                int c1 = in.readUnsignedShort();
                int c2 = in.readUnsignedShort();
                int c3 = in.readUnsignedShort();
                int c4 = in.readUnsignedShort();

                Color color;

                switch (colorType) {
                    case 0:
                        // Integer division undoes the writer's scaling by 256 and drops the low
                        // byte.
                        color = instance.buildFromRgb(c1 / 256, c2 / 256, c3 / 256);
                        break;
                    case 1:
                        color = instance.buildFromHsv(c1 / 182.04F, c2 / 655.35F, c3 / 655.35F);
                        break;
                    case 2:
                        color = instance.buildFromCmyk(c1 / 655.35F, c2 / 655.35F, c3 / 655.35F, c4 / 655.35F);
                        break;
                    default:
                        // An unknown type code aborts the whole read; the finally block still
                        // closes the stream.
                        throw new IllegalStateException("Format is not supported");
                }

                String name = null;
                // Only blocks of version 2 or later carry names, so version-1 entries get a null
                // name.
                if (version > 1) {
                    int length = in.readInt();

                    StringBuffer colorName = new StringBuffer();
                    for (int j = 0; j < length; j++) {
                        colorName.append(in.readChar());
                    }

                    // trim also removes the terminating zero character that the writer counts in
                    // the length, because trim strips characters at or below a space.
                    name = colorName.toString().trim();
                }

                colors.add(new NamedColorObj(name, color));
            }

        } while (in.available() > 0);

        } finally {
            in.close();
        }

        return colors;
    }
}
