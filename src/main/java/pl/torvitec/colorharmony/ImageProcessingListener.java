/*
 * Two callbacks: preProcessing takes no data, and postProcessing receives a DominantColorImage.
 */
package pl.torvitec.colorharmony;

interface ImageProcessingListener {
    void preProcessing();

    void postProcessing(DominantColorImage dominantColorImage);
}
