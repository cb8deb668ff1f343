package pl.torvitec.colorharmony.ui.collections

/**
 * Shared key names. Readers that still use an old string stop matching if a value changes.
 */
const val EDIT_MODE = "edit_mode"

const val COLLECTION_ID = "collection_id"
