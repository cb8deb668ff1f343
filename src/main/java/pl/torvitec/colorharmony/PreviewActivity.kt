package pl.torvitec.colorharmony

/** Key for back to parent button enablement */
const val ENABLE_BACK_TO_PARENT = "enable_back_to_parent"
