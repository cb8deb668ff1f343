/*
 * Palette persisted under the name CameraPickColor that adds the harmony algorithm and an integer
 * angle to the base palette.
 */
package pl.torvitec.colorharmony.core.models;

import pl.torvitec.colorharmony.core.converters.Algorithm2IntConverter;
import pl.torvitec.colors.enumerations.Algorithm;
import pl.torvitec.database.annotations.Convert;
import pl.torvitec.database.annotations.Name;

@Name("CameraPickColor")
public class AlgorithmColorPalette extends ColorPalette {

    /**
     * Stored as the enum ordinal through the converter; missing or unknown numbers load as
     * AUTOMATIC.
     */
    @Convert(Algorithm2IntConverter.class)
    private Algorithm algorithm;
    private int angle;

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

}
