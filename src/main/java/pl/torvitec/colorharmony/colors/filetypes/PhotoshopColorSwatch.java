/*
 * Writes and reads color palettes in a swatch file layout made of sections, each a 16-bit version
 * and a 16-bit count followed by one record per color. A record is a color-space code and four
 * unsigned 16-bit channels; version 2 records add a length-prefixed UTF-16 name. Writing emits a
 * version 1 section of bare colors and, when names exist, a version 2 section that repeats the
 * same colors with names. Reading walks the sections in order and keeps the last one it accepts,
 * so named version 2 entries replace the unnamed version 1 ones. DataOutputStream and
 * DataInputStream make every number big-endian.
 */
package pl.torvitec.colorharmony.colors.filetypes;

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

import pl.torvitec.colorharmony.colors.domain.CmykColor;
import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.HsvColor;
import pl.torvitec.colorharmony.colors.domain.NamedColor;
import pl.torvitec.colorharmony.colors.domain.NamedColorObj;
import pl.torvitec.colorharmony.colors.domain.RgbColor;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.enumerations.Mode;

public class PhotoshopColorSwatch {

    /**
     * Replaces any existing file with a new empty one before writing; the stream is closed in the
     * finally block even when writing throws.
     */
    public static void write(File outputFile, Collection<? extends Color> colors, Mode colorMode, String... colorNames) throws IOException {
        if(outputFile.exists())
            outputFile.delete();

        outputFile.createNewFile();
        DataOutputStream output = new DataOutputStream(new FileOutputStream(outputFile));
        try {
            write(output, colors, colorMode, colorNames);
        } finally {
            output.close();
        }
    }

    /**
     * Writes the unnamed section first, then a named section unless there are no names and the
     * mode is not RAL.
     */
    public static void write(DataOutputStream output, Collection<? extends Color> colors, Mode colorMode, String... colorNames) throws IOException {
        writeVersion1(colors, colorMode, output);

        // In RAL mode names come from each color's RAL entry, so the names argument may be null or
        // empty there; in other modes no names means the file ends after the version 1 section.
        if ((colorNames == null || colorNames.length <= 0) &&
                colorMode != Mode.RAL) {
            return;
        }

        List<NamedColor> namedColors = new ArrayList<>(colors.size());

        if (colorMode == Mode.RAL) {
            for (Color color : colors) {
                namedColors.add(new NamedColorObj(color.getRal().getColorName(), color));
            }
        } else {
            Iterator<? extends Color> iterator = colors.iterator();
            // With at least as many names as colors, names pair with colors in iteration order and
            // any extra names are ignored.
            if (colorNames.length >= colors.size()) {
                for (int i = 0; i < colors.size(); i++)
                    namedColors.add(new NamedColorObj(colorNames[i], iterator.next()));
            } else {
                // With fewer names, only the first is used, with a count starting at 1 added:
                // names {"Wall"} and three colors give "Wall 1", "Wall 2", "Wall 3". The
                // pre-increment inside the expression is what advances the loop. The early return
                // above guarantees at least one name here.
                for (int i = 0; i < colors.size(); )
                    namedColors.add(new NamedColorObj(colorNames[0] + " " + ++i, iterator.next()));
            }
        }

        writeVersion2(namedColors, colorMode, output);
    }

    /**
     * Same file handling as the other file overload, for colors that already carry their names.
     */
    public static void write(File outputFile, Collection<NamedColor> colors, Mode colorMode) throws IOException {
        if(outputFile.exists())
            outputFile.delete();

        outputFile.createNewFile();
        DataOutputStream output = new DataOutputStream(new FileOutputStream(outputFile));
        try {
            write(output, colors, colorMode);
        } finally {
            output.close();
        }
    }

    /**
     * Version 1 goes first because the reader stops at a section whose version drops and keeps the
     * last accepted one, so this order lets the named section win.
     */
    public static void write(DataOutputStream output, Collection<NamedColor> colors, Mode colorMode) throws IOException {
        writeVersion1(colors, colorMode, output);
        writeVersion2(colors, colorMode, output);
    }

    /**
     * Returns the colors of the last accepted section, with names only when that section's version
     * is above 1; the stream is closed in the finally block.
     */
    public static List<NamedColor> read(Uri fileUri, Context context, ColorFactory colorFactory) throws IOException, IllegalStateException {
        DataInputStream input = new DataInputStream(context.getContentResolver().openInputStream(fileUri));
        try {

        List<NamedColor> namedColorList = null, tempList;
        short verionNumber = 0, colorNumber = 0, colorSpace, readVersion, readCount;
        int channel1, channel2, channel3, channel4;
        int nameLength;
        StringBuffer stringBuffer;
        Color readColor;
        String colorName;

        do {
            readVersion = input.readShort();
            readCount = input.readShort();
            // A section whose version or count is lower than the previous one ends reading and the
            // earlier list is kept. The first section is compared against zero, so a negative
            // version or count there makes the method return null.
            if (readVersion < verionNumber || readCount < colorNumber)
                break;
            verionNumber = readVersion;
            colorNumber = readCount;

            // Each section fills a fresh list, which replaces the result only after all its
            // records are read.
            tempList = new LinkedList<>();

            for (int i = 0; i < colorNumber; i++) {
                colorName = null;

                colorSpace = (short) input.readShort();

                // Channels are read unsigned, so values that were written from negative shorts
                // come back as 32768..65535.
                channel1 = input.readUnsignedShort();
                channel2 = input.readUnsignedShort();
                channel3 = input.readUnsignedShort();
                channel4 = input.readUnsignedShort();

                switch (colorSpace) {
                    case 0:
                        // RGB channels hold the value times 256, so integer division recovers it:
                        // 65280 / 256 = 255.
                        readColor = colorFactory.buildFromRgb(channel1 / 0x100, channel2 / 0x100, channel3 / 0x100);
                        break;
                    case 1:
                        // Hue 65535 / 182.04 is about 360. Saturation, value and the CMYK channels
                        // divide by 65535, giving fractions 0..1; a CMYK channel holds the ink left
                        // out, so 65535 is no ink.
                        readColor = colorFactory.buildFromHsv(channel1 / 182.04F, channel2 / 65535F, channel3 / 65535F);
                        break;
                    case 2:
                        readColor = colorFactory.buildFromCmyk(1 - channel1 / 65535F, 1 - channel2 / 65535F, 1 - channel3 / 65535F, 1 - channel4 / 65535F);
                        break;
                    default:
                        // Only space codes 0, 1 and 2 are handled; any other code aborts the whole
                        // read with this exception.
                        throw new IllegalStateException("Format is not supported");
                }

                // Version 1 records carry no name, so the name stays null.
                if(verionNumber > 1){
                    // The length counts UTF-16 chars and includes the terminating zero char that
                    // the writer appends.
                    nameLength = input.readInt();
                    stringBuffer = new StringBuffer();

                    // Only the append is inside the loop; the trim runs once afterwards and strips
                    // the trailing zero char, since trim removes characters up to the space
                    // character.
                    for (int s = 0; s < nameLength; s++)
                        stringBuffer.append(input.readChar()); colorName = stringBuffer.toString().trim();
                }

                tempList.add(new NamedColorObj(colorName, readColor));
            }

            // The loop repeats while available() reports unread bytes, reading one more section
            // header each time.
            namedColorList = tempList;
        } while (input.available() > 0);

            return namedColorList;
        } finally {
            input.close();
        }
    }

    /**
     * Writes a version 1 header and one unnamed record per color, using the same channel encoding
     * as writeVersion2.
     */
    private static void writeVersion1(Collection<? extends Color> colors, Mode colorMode, DataOutputStream output) throws IOException {
        output.writeShort(1);
        output.writeShort(colors.size());

        short colorSpace = 0, channel1, channel2, channel3, channel4;
        RgbColor rgbColor;
        HsvColor hsvColor;
        CmykColor cmykColor;

        // RAL has no case here, so its records keep space code 0 and store RGB values taken from
        // the RAL color.
        switch (colorMode) {
            case RGB:
                colorSpace = 0;
                break;
            case HSV:
                colorSpace = 1;
                break;
            case CMYK:
                colorSpace = 2;
                break;
        }

        for (Color color : colors) {
            // Reset for each color because only the CMYK case sets the fourth channel; other
            // spaces write it as zero.
            channel4 = 0;

            output.writeShort(colorSpace);

            switch (colorMode) {
                case RGB:
                    rgbColor = color.getRgb();
                    // Casting to short keeps the low 16 bits: 65280 becomes -256, yet writeShort
                    // emits the same two bytes, which the reader takes back as 65280 when it reads
                    // them unsigned.
                    channel1 = (short) (rgbColor.getR() * 0x100);
                    channel2 = (short) (rgbColor.getG() * 0x100);
                    channel3 = (short) (rgbColor.getB() * 0x100);
                    break;
                case HSV:
                    hsvColor = color.getHsv();
                    // Hue 360 * 182.04 gives 65534, and a fraction 1 * 65535 gives 65535, the top
                    // of the unsigned range.
                    channel1 = (short) (hsvColor.getH() * 182.04);
                    channel2 = (short) (hsvColor.getS() * 65535);
                    channel3 = (short) (hsvColor.getV() * 65535);
                    break;
                case RAL:
                    rgbColor = new RgbColor(color.getRal().toColor());
                    channel1 = (short) (rgbColor.getR() * 0x100);
                    channel2 = (short) (rgbColor.getG() * 0x100);
                    channel3 = (short) (rgbColor.getB() * 0x100);
                    break;
                case CMYK:
                    cmykColor = color.getCmyk();
                    channel1 = (short) ((1 - cmykColor.getC()) * 65535);
                    channel2 = (short) ((1 - cmykColor.getM()) * 65535);
                    channel3 = (short) ((1 - cmykColor.getY()) * 65535);
                    channel4 = (short) ((1 - cmykColor.getK()) * 65535);
                    break;
                default:
                    // Modes without a case write zero channels under the space code chosen above.
                    channel1 = 0;
                    channel2 = 0;
                    channel3 = 0;
                    break;
            }

            output.writeShort(channel1);
            output.writeShort(channel2);
            output.writeShort(channel3);
            output.writeShort(channel4);
        }

    }

    /**
     * Uses the same record layout as writeVersion1 and follows each record with an int char count,
     * the name's chars and a zero char.
     */
    private static void writeVersion2(Collection<NamedColor> namedColors, Mode colorMode, DataOutputStream output) throws IOException {
        output.writeShort(2);
        output.writeShort(namedColors.size());

        short colorSpace = 0, channel1, channel2, channel3, channel4;
        RgbColor rgbColor;
        HsvColor hsvColor;
        CmykColor cmykColor;

        switch (colorMode) {
            case RGB:
                colorSpace = 0;
                break;
            case HSV:
                colorSpace = 1;
                break;
            case CMYK:
                colorSpace = 2;
                break;
        }

        for (NamedColor namedColor : namedColors) {
            channel4 = 0;

            output.writeShort(colorSpace);

            switch (colorMode) {
                case RGB:
                    rgbColor = namedColor.getRgb();
                    channel1 = (short) (rgbColor.getR() * 0x100);
                    channel2 = (short) (rgbColor.getG() * 0x100);
                    channel3 = (short) (rgbColor.getB() * 0x100);
                    break;
                case HSV:
                    hsvColor = namedColor.getHsv();
                    channel1 = (short) (hsvColor.getH() * 182.04);
                    channel2 = (short) (hsvColor.getS() * 65535);
                    channel3 = (short) (hsvColor.getV() * 65535);
                    break;
                case RAL:
                    rgbColor = new RgbColor(namedColor.getRal().toColor());
                    channel1 = (short) (rgbColor.getR() * 0x100);
                    channel2 = (short) (rgbColor.getG() * 0x100);
                    channel3 = (short) (rgbColor.getB() * 0x100);
                    break;
                case CMYK:
                    cmykColor = namedColor.getCmyk();
                    channel1 = (short) ((1 - cmykColor.getC()) * 65535);
                    channel2 = (short) ((1 - cmykColor.getM()) * 65535);
                    channel3 = (short) ((1 - cmykColor.getY()) * 65535);
                    channel4 = (short) ((1 - cmykColor.getK()) * 65535);
                    break;
                default:
                    channel1 = 0;
                    channel2 = 0;
                    channel3 = 0;
                    break;
            }

            output.writeShort(channel1);
            output.writeShort(channel2);
            output.writeShort(channel3);
            output.writeShort(channel4);

            String colorName = namedColor.getColorName();
            // The count includes the terminating zero char: "Red" gives 4, then 6 bytes of chars
            // and 2 bytes of zero.
            output.writeInt(colorName.length() + 1);
            output.writeChars(colorName);
            output.writeChar(0);
        }
    }
}
