package api.request;

/**
 * The request context the app preferences hand out (AppPreferences.createHttpSession).
 */
public interface MobileLoginParams extends RequestContext {
}
