/*
 * Collects media settings into a TorvitecConfiguration through chained setters and returns it from
 * build. The configuration starts empty, is loaded from a raw resource or a path, or is replaced
 * by use. Each setter writes one key into whichever object the field holds at that moment, so use
 * must come before the setters whose values should be kept. Paired methods write the same key with
 * opposite values, and the last call wins.
 */
package pl.torvitec.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.RawRes;

import java.io.IOException;

import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;
import pl.torvitec.core.exceptions.InvalidConfigurationException;

public class MediaConfigurationBuilder implements ConfigurationBuilder {

    private TorvitecConfiguration configuration;

    public static MediaConfigurationBuilder media(){
        return new MediaConfigurationBuilder();
    }

    public MediaConfigurationBuilder(){
        this.configuration = new TorvitecConfiguration();
    }

    public MediaConfigurationBuilder(Context context, @RawRes int resId){
        this.configuration = new TorvitecConfiguration(context, resId);
    }

    /**
     * Propagates any IOException from loading the configuration from the path.
     */
    public MediaConfigurationBuilder(Context context, String path) throws IOException {
        this.configuration = new TorvitecConfiguration(context, path);
    }

    @Override
    public MediaConfigurationBuilder use(Configuration configuration){
        // Discards the current configuration along with whatever earlier setters wrote into it; a
        // Configuration that is not a TorvitecConfiguration fails the cast with
        // ClassCastException.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    @Override
    public Configuration build(){
        // Returns the same object the setters wrote into, so later setter calls on this builder
        // still change it.
        return configuration;
    }

    /**
     * The storage location and privacy flags use setAdjustableBoolean, unlike the other booleans
     * here, which use setBoolean.
     */
    public MediaConfigurationBuilder useExternalStorage(){
        configuration.setAdjustableBoolean("media.external.storage", true);
        return this;
    }


    public MediaConfigurationBuilder useInternalStorage(){
        configuration.setAdjustableBoolean("media.external.storage", false);
        return this;
    }

    public MediaConfigurationBuilder externalStorageDir(String path){
        configuration.setString("media.external.storage.dir", path);
        return this;
    }

    public MediaConfigurationBuilder internalStorageDirectory(String path){
        configuration.setString("media.internal.storage.dir", path);
        return this;
    }

    public MediaConfigurationBuilder bitmapFormat(Bitmap.CompressFormat format){
        // Stores the enum name, for example "PNG" for Bitmap.CompressFormat.PNG; a null format
        // throws NullPointerException.
        configuration.setString("media.bitmap.format", format.name());
        return this;
    }

    public MediaConfigurationBuilder bitmapQuality(int quality){
        // Both bounds are inclusive: 0 and 100 are accepted, while -1 or 101 throw before anything
        // is written, leaving the configuration unchanged.
        if(quality < 0 || quality > 100){
            throw new InvalidConfigurationException("Quality must be in range 0-100");
        }
        configuration.setInt("media.bitmap.quality", quality);
        return this;
    }

    public MediaConfigurationBuilder useSafeMediaMethods(){
        configuration.setBoolean("media.method.safe", true);
        return this;
    }

    public MediaConfigurationBuilder useStrictMediaMethods(){
        configuration.setBoolean("media.method.safe", false);
        return this;
    }

    public MediaConfigurationBuilder mediaDirectoryName(String name){
        configuration.setString("media.dir.name", name);
        return this;
    }

    public MediaConfigurationBuilder enableCleanExternalMediaOnInstall(){
        configuration.setBoolean("media.external.storage.clean_on_install", true);
        return this;
    }

    public MediaConfigurationBuilder disableCleanExternalMediaOnInstall(){
        configuration.setBoolean("media.external.storage.clean_on_install", false);
        return this;
    }

    public MediaConfigurationBuilder usePrivateExternalStorage(){
        configuration.setAdjustableBoolean("media.external.storage.private", true);
        return this;
    }

    public MediaConfigurationBuilder usePublicExternalStorage(){
        configuration.setAdjustableBoolean("media.external.storage.private", false);
        return this;
    }
}
