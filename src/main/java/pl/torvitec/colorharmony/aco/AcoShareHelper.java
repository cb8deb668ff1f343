/*
 * Writes a palette's colors to a Photoshop .aco swatch file in an "exported" folder under external
 * storage, and renders the palette preview layout to a PNG beside it. It then either emails both
 * files through FileProvider URIs or shows a dialog telling where the file went. The two shorter
 * overloads pass the palette's own name and mode to the main one; the first also builds the colors
 * from the palette's samples. Collaborators arrive through setters and must be set before
 * exporting. An IOException while writing shows a failure dialog instead.
 */
package pl.torvitec.colorharmony.aco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.core.models.ColorPalette;
import pl.torvitec.colorharmony.core.models.ColorSample;
import pl.torvitec.colorharmony.loaders.PalettePreviewHelper;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.colors.filetypes.PhotoshopColorSwatch;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.template.html.HtmlContent;
import pl.torvitec.core.ui.template.html.HtmlTemplateRenderer;
import pl.torvitec.emails.domain.EmailMessage;
import pl.torvitec.emails.services.EmailService;
import pl.torvitec.media.services.MediaService;
import pl.torvitec.media.utils.BitmapUtils;
import pl.torvitec.media.utils.LocalMediaHelper;

public class AcoShareHelper {

    public static final char SPACE_CHAR_REPLACEMENT = '_';
    public static final String FILE_NAME_PREFIX = "ColorHarmony_";
    public static final String ACO_EXTENSION = ".aco";
    public static final String ACO_FILES_FOLDER = "exported";
    /**
     * Must match the authority of a FileProvider declared by the app, or getUriForFile throws.
     */
    public static final String AUTHORITY = "pl.torvitec.colorharmony.fileprovider";
    private Configuration configuration;
    private LocalMediaHelper localMediaHelper;
    private MediaService localBitmapService;
    private EmailService emailService;
    private HtmlTemplateRenderer htmlTemplateRenderer;
    private PalettePreviewHelper palettePreviewHelper;
    private ColorFactory colorFactory;

    /**
     * Each sample's packed color int is turned into a Color in palette order.
     */
    public void exportOrSend(Activity activity, boolean useShareIntent, ColorPalette colorPalette) {
        List<Color> list = new ArrayList<>();
        for (ColorSample colorSample : colorPalette.getColors()) {
            list.add(colorFactory.buildFromColor(colorSample.getColor()));
        }
        exportOrSend(activity, useShareIntent, colorPalette, colorPalette.getName(), list, colorPalette.getMode());
    }

    public void exportOrSend(Activity activity, boolean useShareIntent, ColorPalette colorPalette, List<Color> colors) {
        exportOrSend(activity, useShareIntent, colorPalette, colorPalette.getName(), colors, colorPalette.getMode());
    }

    /**
     * The name argument is used only for unsaved palettes, and only when non-empty. In that case
     * it also renames the palette object itself, and the swatch and email then use the new name.
     */
    public void exportOrSend(Activity activity, boolean useShareIntent, ColorPalette colorPalette, String name, List<Color> colors, Mode mode) {
        String dirPath = localMediaHelper.appendFixedPath(localMediaHelper.getExternalStoragePath(), ACO_FILES_FOLDER).toString();
        // Only spaces are replaced; every other character in the name goes into the file name as
        // is.
        String replacedName = colorPalette.getName().replace(' ', SPACE_CHAR_REPLACEMENT);
        String fileName;
        if (colorPalette.isSaved()) {
            // A saved palette "Sea Blue" with id 7 gives ColorHarmony_Sea_Blue_7.aco. Re-exporting
            // it writes over the same file.
            fileName = FILE_NAME_PREFIX + replacedName + "_" + colorPalette.getId() + ACO_EXTENSION;
        } else {
            if (!TextUtils.isEmpty(name)) {
                colorPalette.setName(name);
                replacedName = colorPalette.getName().replace(' ', SPACE_CHAR_REPLACEMENT);
            }
            fileName = FILE_NAME_PREFIX + replacedName + ACO_EXTENSION;
        }

        File acoFile = new File(dirPath, fileName);
        // An unsaved "Sea Blue" tries ColorHarmony_Sea_Blue.aco first. If that exists, it tries
        // _2, then _3, and so on, stopping at the first free name. Saved palettes skip this and
        // overwrite.
        if (acoFile.exists() && !colorPalette.isSaved()) {
            int suffix = 2;
            while (acoFile.exists()) {
                fileName = FILE_NAME_PREFIX + replacedName + "_" + suffix + ACO_EXTENSION;
                acoFile = new File(dirPath, fileName);
                ++suffix;
            }
        }

        // Creates the export folder chain if it is absent, before the swatch is written into it.
        acoFile.getParentFile().mkdirs();
        MaterialDialog.Builder builder;
        try {
            PhotoshopColorSwatch.write(acoFile, colors, mode, colorPalette.getName());
            Bitmap palettePreview = getPalettePreview(activity, colorPalette);
            // The PNG shares the swatch's base name, so ColorHarmony_Sea_Blue_2.aco gets
            // ColorHarmony_Sea_Blue_2.png.
            File imageFile = new File(dirPath, fileName.replace(ACO_EXTENSION, ".png"));
            localBitmapService.saveDetachedMedia(palettePreview, imageFile.getName(), Uri.fromFile(imageFile));
            if (useShareIntent) {
                EmailMessage emailMessage = new EmailMessage.Builder(activity)
                        .withSubject(activity.getString(R.string.share_email_aco_subject, colorPalette.getName()))
                        .withContent(R.string.share_email_aco_content).withVariable("name", colorPalette.getName())
                        .build();

                // The image is attached first and the .aco file second, both as content URIs from
                // the FileProvider.
                emailMessage.getAttachments().add(FileProvider.getUriForFile(activity, AUTHORITY, imageFile));
                emailMessage.getAttachments().add(FileProvider.getUriForFile(activity, AUTHORITY, acoFile));

                emailService.send(emailMessage, activity.getString(R.string.share_email_aco_dialog_title));
            } else {
                HtmlContent message = new HtmlContent.Builder(activity).withContent(R.string.export_aco_success_dialog)
                        .withVariable("fileName", fileName)
                        .withVariable("dirPath", configuration.getString("media.external.storage.dir") + "/" + ACO_FILES_FOLDER)
                        .build();

                builder = new MaterialDialog.Builder(activity)
                        .title(R.string.export_aco_success_dialog_title)
                        .content(htmlTemplateRenderer.renderSpanned(message))
                        .positiveText(android.R.string.ok);

                builder.show();
            }
        } catch (IOException e) {
            builder = new MaterialDialog.Builder(activity)
                    .title(R.string.export_aco_failed_dialog_title)
                    .content(R.string.something_went_wrong_text)
                    .positiveText(android.R.string.ok);

            builder.show();
        }
    }

    /**
     * Inflates the preview layout with no parent and fills its samples through
     * palettePreviewHelper. It then draws the layout to a bitmap sized by the aco_preview_width
     * and aco_preview_height dimensions.
     */
    public Bitmap getPalettePreview(Activity activity, ColorPalette colorPalette) {
        View previewLayout = LayoutInflater.from(activity).inflate(R.layout.pallette_aco_preview, null);
        palettePreviewHelper.initializeSamplesView(activity, previewLayout, colorPalette);

        Bitmap bitmap = BitmapUtils.getBitmapFromView(previewLayout,
                activity.getResources().getDimensionPixelSize(R.dimen.aco_preview_width),
                activity.getResources().getDimensionPixelSize(R.dimen.aco_preview_height));
        return bitmap;
    }

    /**
     * None of these setters checks for null. exportOrSend uses all seven collaborators across its
     * branches, and colorFactory only in the first overload.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setLocalMediaHelper(LocalMediaHelper localMediaHelper) {
        this.localMediaHelper = localMediaHelper;
    }

    public void setLocalBitmapService(MediaService localBitmapService) {
        this.localBitmapService = localBitmapService;
    }

    public void setEmailService(EmailService emailService) {
        this.emailService = emailService;
    }

    public void setHtmlTemplateRenderer(HtmlTemplateRenderer htmlTemplateRenderer) {
        this.htmlTemplateRenderer = htmlTemplateRenderer;
    }

    public void setPalettePreviewHelper(PalettePreviewHelper palettePreviewHelper) {
        this.palettePreviewHelper = palettePreviewHelper;
    }

    public void setColorFactory(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }
}
