/*
 * Stores a Bitmap as Base64 text. convertTo compresses it through the injected LocalBitmapService
 * into a byte buffer and encodes that buffer; convertFrom decodes the text and rebuilds the image
 * with BitmapFactory.
 */
package pl.torvitec.database.converters.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.media.services.LocalBitmapService;

public class Bitmap2BlobConverter implements Converter<Bitmap, String> {

    /**
     * Must be set before convertTo is called; it decides how the image bytes are produced.
     */
    private LocalBitmapService localBitmapService;

    @Override
    public String convertTo(Class<? extends Bitmap> bitmapClass, Bitmap source, Map<String, Object> arguments) throws ConversionException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        localBitmapService.compressBitmap(source, byteArrayOutputStream);
        byte[] bytesFiledValue = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT output contains line breaks, and decoding with the same flag accepts
        // them.
        return Base64.encodeToString(bytesFiledValue, Base64.DEFAULT);
    }

    @Override
    public Bitmap convertFrom(Class<? extends Bitmap> bitmapClass, String source, Map<String, Object> arguments) throws ConversionException {
        if (source == null) {
            return null;
        }
        byte[] bytesFieldValue = Base64.decode(source, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image, and that null is
        // passed on to the caller.
        return BitmapFactory.decodeByteArray(bytesFieldValue, 0, bytesFieldValue.length);
    }

    public void setLocalBitmapService(LocalBitmapService localBitmapService) {
        this.localBitmapService = localBitmapService;
    }
}
