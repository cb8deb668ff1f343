package pl.torvitec.colorharmony.data

import androidx.lifecycle.MutableLiveData

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Live results of a Realm query as LiveData: observers get the results again after each change.
 */
class LiveRealmResults<T : RealmModel>(private val results: RealmResults<T>) : MutableLiveData<List<T>>(results) {

    private val listener = RealmChangeListener<RealmResults<T>> { setValue(it) }

    override fun onActive() {
        super.onActive()
        results.addChangeListener(listener)
    }

    override fun onInactive() {
        super.onInactive()
        results.removeChangeListener(listener)
    }
}
