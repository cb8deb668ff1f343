/*
 * Callbacks run before image processing starts and then with its possibly null result.
 */
package pl.torvitec.colorharmony.ui.common.activities

interface ImageProcessingListener {

    fun preProcessing()

    fun postProcessing(result: DominantColorImage?)

}
