/*
 * Single hook for setting up an authorization service.
 */
package pl.torvitec.auth.services;

public interface AuthorizationServiceConfigurator {
    void configureAuthorizationService();
}
