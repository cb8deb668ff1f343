/*
 * Keeps bitmap fields out of the row by saving the image to a MediaService and storing only the
 * media code as the column value. The code for a field lives on the model, either as the
 * BitmapModel code or in the model's instance attributes under the attribute name plus a suffix,
 * so repeated saves reuse one code. Both directions need the current model and attribute in the
 * arguments map, and return null if either is missing.
 */
package pl.torvitec.database.converters.impl;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.exceptions.MinorConversionException;
import pl.torvitec.database.models.BitmapModel;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.media.services.MediaService;

public class Bitmap2StringConverter extends CustomModelFieldConverter<Bitmap, String> {

    private MediaService bitmapService;

    /**
     * Appended to the attribute name to form the instance attribute key; for example, attribute
     * "photo" with the default suffix gives "photo_local_media_code".
     */
    private String suffix = "_local_media_code";

    @Override
    public String convertTo(Class<? extends Bitmap> type, Bitmap source, Map<String, Object> arguments) throws ConversionException {
        final Model model = getModel(arguments);
        final ModelAttribute attribute = getAttribute(arguments);
        if (source != null && model != null && attribute != null) {
            try {
                String code = retrieveCode(model, attribute, arguments);
                // A known code means the bitmap was stored before, so it is saved again under that
                // code instead of creating a new entry.
                if (code != null) {
                    bitmapService.saveMedia(source, code);
                    return code;
                }
                // With no code yet, the service picks one, which is recorded on the model so the
                // next save reuses it.
                code = bitmapService.saveMedia(source);
                if (code != null) {
                    storeCode(model, attribute, code, arguments);
                    return code;
                }
                // Reached when the service returned no code; the default handler throws, but an
                // override that returns lets the method fall through to null.
                handleConvertToError(null, arguments);
            } catch (IOException e) {
                handleConvertToError(e, arguments);
            }
        }
        return null;
    }

    @Override
    public Bitmap convertFrom(Class<? extends Bitmap> type, String source, Map<String, Object> arguments) throws ConversionException {
        final Model model = getModel(arguments);
        final ModelAttribute attribute = getAttribute(arguments);
        if (source != null && model != null && attribute != null) {
            try {
                // The code is recorded before the lookup, so a later convertTo of the same model
                // reuses it even if the bitmap cannot be loaded now.
                storeCode(model, attribute, source, arguments);
                Bitmap result = bitmapService.getMedia(source);
                if (result != null) {
                    return result;
                }
                handleConvertFromError(null, arguments);
            } catch (IOException e) {
                handleConvertFromError(e, arguments);
            }
        }
        return null;
    }

    /**
     * Both handlers throw MinorConversionException by default; e is null when the service returned
     * null rather than throwing.
     */
    protected void handleConvertToError(@Nullable IOException e, Map<String, Object> arguments) {
        throw new MinorConversionException("Can not save bitmap", e);
    }

    protected void handleConvertFromError(@Nullable IOException e, Map<String, Object> arguments) {
        throw new MinorConversionException("Can not retrieve bitmap by id", e);
    }

    protected String retrieveCode(Model model, ModelAttribute attribute, Map<String, Object> arguments) {
        if (model instanceof BitmapModel) {
            return ((BitmapModel) model).getCode();
        }
        return (String) model.getInstanceAttributes().get(getKey(attribute));
    }

    protected void storeCode(final Model model, final ModelAttribute attribute, final String code, Map<String, Object> arguments) {
        if (model instanceof BitmapModel) {
            ((BitmapModel) model).setCode(code);
        } else {
            model.getInstanceAttributes().put(getKey(attribute), code);
        }
    }

    protected String getKey(ModelAttribute attribute) {
        return attribute.getName() + suffix;
    }

    public void setBitmapService(MediaService bitmapService) {
        this.bitmapService = bitmapService;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
