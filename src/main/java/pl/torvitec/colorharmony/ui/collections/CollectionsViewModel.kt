/*
 * Thin view model that hands removal and renaming to DataSource and exposes its live collection
 * results. refresh reads those results again, so observers of the old object must subscribe to the
 * new one.
 */
package pl.torvitec.colorharmony.ui.collections

import androidx.lifecycle.ViewModel
import java.util.UUID
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.LiveRealmResults

class CollectionsViewModel(val dataSource: DataSource) : ViewModel(){

    var collectionsLiveData: LiveRealmResults<Collection> = dataSource.collectionsLiveData
        private set

    fun refresh(){
        collectionsLiveData = dataSource.collectionsLiveData
    }

    fun removeCollection(collectionId: UUID) {
        dataSource.removeCollection(collectionId)
    }

    fun renameCollection(collectionId: UUID, name: String) {
        dataSource.renameCollection(collectionId, name)
    }
}
