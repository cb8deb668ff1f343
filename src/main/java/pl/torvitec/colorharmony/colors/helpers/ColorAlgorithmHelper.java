/*
 * Builds five-color harmonies from a base color by rotating its HSV hue and scaling its saturation
 * and value, creating each color through the ColorFactory held in a field. applyAlgorithm picks
 * one generator from the Algorithm value. Each generator fills five slots and then stores the base
 * color object itself at index 2, so the middle entry is the exact input rather than an HSV
 * rebuild of it. Hue sums are wrapped into 0..360 with % plus a correction, since Java's % keeps
 * the sign of a negative operand.
 */
package pl.torvitec.colorharmony.colors.helpers;

import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.HsvColor;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.enumerations.Algorithm;

public class ColorAlgorithmHelper {

    /**
     * Builds every generated color; setColorFactory can replace it, and later calls then use the
     * new factory.
     */
    private ColorFactory colorFactory;

    public ColorAlgorithmHelper(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }

    /**
     * Only ANALOGOUS and TETRADIC use the angle. An algorithm with no case here returns null, and
     * a null algorithm makes the enum switch throw NullPointerException.
     */
    public List<Color> applyAlgorithm(Algorithm algorithm, Color color, int angle){
        switch (algorithm){
            case MONOCHROMATIC:
                return getMonochromatic(color);
            case ANALOGOUS:
                return getAnalogous(color, angle);
            case COMPLIMENTARY:
                return getComplimentary(color);
            case COMPLIMENTARY_LEFT:
                return getLeftComplimentary(color);
            case COMPLIMENTARY_RIGHT:
                return getRightComplimentary(color);
            case COMPLIMENTARY_SPLIT:
                return getSplitComplimentary(color);
            case TRIAD:
                return getTriad(color);
            case TETRADIC:
                return getTetradic(color, angle);
            case PENTAGON:
                return getPentagram(color);
            case AUTOMATIC:
                return getAutomatic(color);
        }

        return null;
    }


    /**
     * Steps the hue by -2, -1, 0, +1 and +2 times the angle, keeping saturation and value: hue 10
     * with angle 30 gives 310, 340, 10, 40, 70.
     */
    public List<Color> getAnalogous(Color baseColor, int angle){
        List<Color> analogousList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float s = hsv.getS();
        float v = hsv.getV();
        float sum;

        int multiplier = -2;
        for (int i=0; i <= 4; i++) {
            sum = (hsv.getH()+multiplier*angle)%360;
            if(sum<0)
                sum+=360;
            analogousList.add(colorFactory.buildFromHsv(sum, s, v));
            multiplier++;
        }

        analogousList.set(2, baseColor);
        return analogousList;
    }

    /**
     * Order: opposite hue at half value, opposite hue, base, base at half saturation, base at half
     * value; hue 200 gives opposite 20 and hue 100 gives 280.
     */
    public List<Color> getComplimentary(Color baseColor){
        List<Color> complimentaryList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH()>180 ? hsv.getH()-180 : hsv.getH()+180;
        float s = hsv.getS();
        float v = hsv.getV();

        complimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));
        complimentaryList.add(colorFactory.buildFromHsv(h, s, v));

        h = hsv.getH();
        complimentaryList.add(colorFactory.buildFromHsv(h, s, v));
        complimentaryList.add(colorFactory.buildFromHsv(h, s/2, v));
        complimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));

        complimentaryList.set(2, baseColor);
        return complimentaryList;
    }

    /**
     * Order: complement, complement plus angle, base, base with saturation and value at 0.7, base
     * plus angle; hue 30 with angle 60 gives 210, 270, 30, 30, 90.
     */
    public List<Color> getTetradic(Color baseColor, int angle){
        List<Color> tetradicList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH()>180 ? hsv.getH()-180 : hsv.getH()+180;
        float s = hsv.getS();
        float v = hsv.getV();

        tetradicList.add(colorFactory.buildFromHsv(h, s, v));
        float sum = (h+angle)%360;
        if(sum<0)
            sum+=360;
        tetradicList.add(colorFactory.buildFromHsv(sum, s, v));

        h = hsv.getH();
        tetradicList.add(colorFactory.buildFromHsv(h, s, v));
        tetradicList.add(colorFactory.buildFromHsv(h, s*0.7f, v*0.7f));
        sum = (h+angle)%360;
        if(sum<0)
            sum+=360;
        tetradicList.add(colorFactory.buildFromHsv(sum, s, v));

        tetradicList.set(2, baseColor);
        return tetradicList;
    }

    /**
     * Builds hues h-20, h and h+20, appends h+160, then inserts h+200 at the front, which shifts
     * the first three right so hue h lands at index 2: hue 10 gives 210, 350, 10, 30, 170.
     */
    public List<Color> getAutomatic(Color baseColor) {
        List<Color> tetradicList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float sum;

        for (int i=-1; i <= 1; i++) {
            sum = (hsv.getH()+i*20)%360;
            if(sum<0)
                sum+=360;
            tetradicList.add(colorFactory.buildFromHsv(sum, hsv.getS(), hsv.getV()));
        }
        sum = (hsv.getH()+160)%360;
        if(sum<0)
            sum+=360;
        tetradicList.add(colorFactory.buildFromHsv(sum, hsv.getS(), hsv.getV()));
        // Built from the h+160 sum, so this is h+200 wrapped.
        sum = (sum+40)%360;
        if(sum<0)
            sum+=360;
        tetradicList.add(0, colorFactory.buildFromHsv(sum, hsv.getS(), hsv.getV()));

        tetradicList.set(2, baseColor);
        return tetradicList;
    }


    /**
     * Order: half saturation, half value, base, then value and saturation each moved away from the
     * base.
     */
    public List<Color> getMonochromatic(Color baseColor){
        List<Color> monochromaticList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH();
        float s = hsv.getS();
        float v = hsv.getV();

        monochromaticList.add(colorFactory.buildFromHsv(h, s/2, v));
        monochromaticList.add(colorFactory.buildFromHsv(h, s, v/2));
        monochromaticList.add(colorFactory.buildFromHsv(h, s, v));
        // A value at or below 0.5 doubles and so stays within 1; above that it is scaled by 0.7:
        // 0.4 gives 0.8 and 0.8 gives 0.56.
        if(v<=0.5)
            monochromaticList.add(colorFactory.buildFromHsv(h, s, v*2));
        else
            monochromaticList.add(colorFactory.buildFromHsv(h, s, v*0.7f));
        // Same rule for saturation: 0.3 gives 0.6 and 0.9 gives 0.63.
        if(s<=0.5)
            monochromaticList.add(colorFactory.buildFromHsv(h, s*2, v));
        else
            monochromaticList.add(colorFactory.buildFromHsv(h, s*0.7f, v));

        monochromaticList.set(2, baseColor);
        return monochromaticList;
    }

    public List<Color> getTriad(Color baseColor){
        List<Color> triadicList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        // Hue minus 120 kept in range: 200 gives 80 and 100 gives 340. The order is this hue,
        // muted base, base, hue plus 120 and a muted copy of it.
        float h = hsv.getH() > 120 ? hsv.getH()-120 : hsv.getH()+240;
        float s = hsv.getS();
        float v = hsv.getV();

        triadicList.add(colorFactory.buildFromHsv(h, s, v));
        h = hsv.getH();
        triadicList.add(colorFactory.buildFromHsv(h, s*0.7f, v*0.7f));
        triadicList.add(colorFactory.buildFromHsv(h, s, v));
        float sum = (h+120)%360;
        if(sum<0)
            sum+=360;
        triadicList.add(colorFactory.buildFromHsv(sum, s, v));
        triadicList.add(colorFactory.buildFromHsv(sum, s*0.7f, v*0.7f));

        triadicList.set(2, baseColor);
        return triadicList;
    }

    /**
     * Five hues 72 degrees apart with the base hue in the middle: it starts at h-144 wrapped and
     * adds 72 four times, so hue 100 gives 316, 28, 100, 172, 244.
     */
    public List<Color> getPentagram(Color baseColor) {
        List<Color> pentagramList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH() > 144 ? hsv.getH()-144 : hsv.getH()+216;
        float s = hsv.getS();
        float v = hsv.getV();

        pentagramList.add(colorFactory.buildFromHsv(h, s, v));
        for (int i=0; i<4; i++) {
            h = (h+72)%360;
            if(h<0)
                h+=360;
            pentagramList.add(colorFactory.buildFromHsv(h, s, v));
        }

        pentagramList.set(2, baseColor);
        return pentagramList;
    }

    /**
     * Same layout as getComplimentary, but the opposite hue is h+150 wrapped: hue 250 gives 40 and
     * hue 100 gives 250.
     */
    public List<Color> getLeftComplimentary(Color baseColor){
        List<Color> leftComplimentaryList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH()>210 ? hsv.getH()-210 : hsv.getH()+150;
        float s = hsv.getS();
        float v = hsv.getV();

        leftComplimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));
        leftComplimentaryList.add(colorFactory.buildFromHsv(h, s, v));

        h = hsv.getH();
        leftComplimentaryList.add(colorFactory.buildFromHsv(h, s, v));
        leftComplimentaryList.add(colorFactory.buildFromHsv(h, s/2, v));
        leftComplimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));

        leftComplimentaryList.set(2, baseColor);
        return leftComplimentaryList;
    }

    /**
     * Same layout, with the opposite hue at h+210 wrapped, which is h-150: hue 100 gives 310 and
     * hue 200 gives 50.
     */
    public List<Color> getRightComplimentary(Color baseColor){
        List<Color> rightComplimentaryList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH()>150 ? hsv.getH()-150 : hsv.getH()+210;
        float s = hsv.getS();
        float v = hsv.getV();

        rightComplimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));
        rightComplimentaryList.add(colorFactory.buildFromHsv(h, s, v));

        h = hsv.getH();
        rightComplimentaryList.add(colorFactory.buildFromHsv(h, s, v));
        rightComplimentaryList.add(colorFactory.buildFromHsv(h, s/2, v));
        rightComplimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));


        rightComplimentaryList.set(2, baseColor);
        return rightComplimentaryList;
    }

    /**
     * Slots 0 and 1 use hue h+210 at half and full value, and slots 3 and 4 use hue h+150 at half
     * saturation and half value, so both neighbours of the complement appear: hue 100 gives 310
     * and 250.
     */
    public List<Color> getSplitComplimentary(Color baseColor){
        List<Color> splitComplimentaryList = new ArrayList<>(5);
        HsvColor hsv = baseColor.getHsv();
        float h = hsv.getH()>150 ? hsv.getH()-150 : hsv.getH()+210;
        float s = hsv.getS();
        float v = hsv.getV();

        splitComplimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));
        splitComplimentaryList.add(colorFactory.buildFromHsv(h, s, v));

        h = hsv.getH();
        splitComplimentaryList.add(colorFactory.buildFromHsv(h, s, v));
        h = hsv.getH()>210 ? hsv.getH()-210 : hsv.getH()+150;
        splitComplimentaryList.add(colorFactory.buildFromHsv(h, s/2, v));
        splitComplimentaryList.add(colorFactory.buildFromHsv(h, s, v/2));


        splitComplimentaryList.set(2, baseColor);
        return splitComplimentaryList;
    }

    /**
     * Only colors built after this call use the new factory.
     */
    public void setColorFactory(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }
}
