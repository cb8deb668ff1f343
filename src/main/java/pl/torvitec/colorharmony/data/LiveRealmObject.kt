package pl.torvitec.colorharmony.data

import androidx.lifecycle.MutableLiveData

import io.realm.ObjectChangeSet
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmObjectChangeListener

class LiveRealmObject<T : RealmModel>(obj: T?) : MutableLiveData<T>() {

    // The observed Realm object, kept apart from the value published to observers
    var value: T? = obj

    // Publishes the changed object, or null once it has been deleted
    private val listener = RealmObjectChangeListener<T> { t: T, changeSet: ObjectChangeSet? ->
        if (!changeSet!!.isDeleted) {
            setValue(t)
        } else {
            setValue(null)
        }
    }

    override fun onActive() {
        super.onActive()
        // A null or no-longer-valid object gets no listener, so observers then receive no updates.
        if (value != null && RealmObject.isValid(value!!)) {
            RealmObject.addChangeListener(value!!, listener)
        }

    }

    override fun onInactive() {
        super.onInactive()
        // Removes the same listener instance that onActive added.
        if (value != null && RealmObject.isValid(value!!)) {
            RealmObject.removeChangeListener(value!!, listener)
        }
    }
}
