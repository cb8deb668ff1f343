/*
 * Export strategy that writes a PaletteDto to an Adobe .aco swatch document at a given Uri. It
 * converts each named hex color to a Color through ColorFactory. It then hands the list, the
 * palette mode and the palette name to PhotoshopColorSwatch for encoding.
 */
package pl.torvitec.colorharmony.colors.aco;

import android.content.Context;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colorharmony.colors.domain.NamedColorObj;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.filetypes.PhotoshopColorSwatch;
import pl.torvitec.colorharmony.data.NamedColorDto;
import pl.torvitec.colorharmony.data.PaletteDto;
import pl.torvitec.media.strategies.AbstractDocumentMediaStrategy;

public class AcoMediaStrategy extends AbstractDocumentMediaStrategy {

    private static final String ACO_EXTENSION = ".aco";

    private ColorFactory colorFactory;

    public AcoMediaStrategy(Context context, ColorFactory colorFactory) {
        super(context);
        this.colorFactory = colorFactory;
    }

    @Override
    public boolean canSupport(Class<?> fileType) {
        // isAssignableFrom also accepts subclasses of PaletteDto.
        return PaletteDto.class.isAssignableFrom(fileType);
    }

    @Override
    public <T> String getFileName(String name, Class<T> type) {
        // The extension is appended unconditionally. For example, "spring" becomes "spring.aco".
        return name + ACO_EXTENSION;
    }

    @Override
    public String getPrivateStorageName() {
        return "aco";
    }

    @Override
    public <T> String getMimeType(Class<T> fileType) {
        return "application/aco";
    }

    @Override
    public <T> void saveMedia(T data, Uri outputUri) throws IOException {
        // The cast relies on canSupport having admitted only PaletteDto types; any other object
        // throws ClassCastException.
        PaletteDto palette = (PaletteDto) data;

        try (OutputStream outputStream = getOutputStream(outputUri)) {
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            List colors = new ArrayList<>(palette.getColors().size());

            for (NamedColorDto nc : palette.getColors()) {
                // buildFromHex throws IllegalArgumentException on an unparsable color, which
                // aborts the write with the stream closed by try-with-resources.
                colors.add(new NamedColorObj(nc.getName(), colorFactory.buildFromHex(nc.getColor())));
            }

            PhotoshopColorSwatch.write(dataOutputStream, colors, palette.getMode(), palette.getName());
            // Flush pushes everything written through the DataOutputStream to the underlying
            // stream before try-with-resources closes that stream.
            dataOutputStream.flush();
        }
    }

    @Override
    public <T> T getMedia(Uri fileUri) throws IOException {
        return null;
    }
}
