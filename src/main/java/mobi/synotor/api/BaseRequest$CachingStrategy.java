package mobi.synotor.api;

/**
 * How BaseRequest.parseCache fills the Volley cache entry: NEVER caches nothing, SERVER follows the
 * server's Expires or Cache-Control (else the TTLs), MANUAL uses only the TTLs set on the request.
 */
public enum BaseRequest$CachingStrategy {
    NEVER, SERVER, MANUAL
}
