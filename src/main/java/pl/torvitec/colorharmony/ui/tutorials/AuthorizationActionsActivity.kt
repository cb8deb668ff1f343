/*
 * Contract for activities that hold a mutable AuthorizationActions instance.
 */
package pl.torvitec.colorharmony.ui.tutorials

import pl.torvitec.auth.actions.AuthorizationActions

interface AuthorizationActionsActivity {
    var authorizationActions: AuthorizationActions
}
