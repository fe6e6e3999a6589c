/*
 * Lists the server calls. Each constant carries a method name, an endpoint name, a cache lifetime
 * in milliseconds checked by ResponseCache, and the retry count that ApiClient.enqueue passes to
 * Volley.
 */
package ir.briravik.network;

/**
 * API Methods and info
 */
public enum ApiMethod {

  GET_META("", "", 1),
  /**
   * A fourth argument of 0 means enqueue sends the request once, with no retries.
   */
  UPLOAD_POST_PHOTOS("", "upload_gateway", 1, 0),
  /**
   * With a cacheTtl of 1, a cached file must be under 1 ms old to be used, so these calls
   * effectively always go to the network.
   */
  POST_LIST("getPostList", "jsonrpc_list", 1),
  URGENT_POST_LIST("getPostList", "jsonrpc_list", 1),
  SEARCH_LIST("getPostList", "jsonrpc_list", 1),
  MANAGE_POST("getUserPost", "jsonrpc_submit", 1),
  SUBMIT_POST("submit", "jsonrpc_submit", 1, 0),
  PAY_POST("registerBazaarPayment", "jsonrpc_submit", 1, 0),
  /**
   * A cached result stays usable until its file is 120000 ms old, that is, for just under two
   * minutes.
   */
  VIEW_POST("getPost", "jsonrpc_view_post", 120000),
  VALIDATE_TOKENS("getInvalidTokens", "jsonrpc_submit", 120000),
  GET_CONTACT("getContact", "jsonrpc_view", 60000),
  REMOVE_POST("archivePost", "jsonrpc_submit", 1, 0),
  REPORT_POST("reportPost", "jsonrpc_view", 1, 0),
  REPORT_POST_REASONS("getReportReasons", "jsonrpc_view", 1, 0),
  USER_REGISTER("generateSession", "jsonrpc_submit", 1, 0),
  VERIFY_POST_IS_MINE("validatePost", "jsonrpc_submit", 1, 0),
  USER_AUTHENTICATE("validateSession", "jsonrpc_submit", 1, 0),
  USER_POST_LIST("getUserPostList", "jsonrpc_submit", 1),
  BATCH_POST_LIST("getPostBatch", "jsonrpc_view_post", 1),
  UPLOAD_POST_VIDEOS("", "jsonrpc_submit", 1),
  REGISTER_CLOUD_ID("registerCloudId", "jsonrpc_submit", 1, 0),
  APARAT_VIDEO_LOGIN("aparatVideoLogin", "jsonrpc_submit", 1),
  SEARCH_SUGGESTION("searchSuggestion", "jsonrpc_category_suggestion",
      60000),
  GET_PREDICTION_HTML("getPredictionHtml", "jsonrpc_prediction", 60000),
  REDEEM_POST("redeemGiftCode", "jsonrpc_submit", 1, 0),
  AUTHENTICATE_USER("authenticate", "jsonrpc_auth", 1),
  AUTHENTICATE_CONFIRM("confirm", "jsonrpc_auth", 1),

  /*
 * Business Cards
 */
  BUSINESS_VIEW_CARD("getBusinessCard", "jsonrpc_business", 120000),
  BUSINESS_MANAGE_CARD("manageBusinessCard", "jsonrpc_business", 1),
  BUSINESS_SUBMIT_CARD("submitBusinessCard", "jsonrpc_business", 1),
  BUSINESS_MY_CARDS("getMyBusinessCards", "jsonrpc_business", 1),
  BUSINESS_POST_LIST("getPostsOfBusinessCard", "jsonrpc_business_post_list", 1),
  BUSINESS_MY_POST_LIST("getManagePostsOfBusinessCard", "jsonrpc_submit", 1),
  BUSINESS_GET_CONTACT("getBusinessCardGroup", "jsonrpc_business", 60000);

  public String apiMethod;

  public String endpoint;

  /**
   * Compared against the cache file's age in milliseconds; a value of 0 or less disables reading
   * the cache.
   */
  public final int cacheTtl;

  /**
   * Read only by ApiClient.enqueue when it builds the retry policy.
   */
  final int maxRetries;

  ApiMethod(String apiMethod, String endpoint, int cacheTtl, int maxRetries) {
    this.apiMethod = apiMethod;
    this.endpoint = endpoint;
    this.cacheTtl = cacheTtl;
    this.maxRetries = maxRetries;
  }

  ApiMethod(String apiMethod, String endpoint, int cacheTtl) {
    // The three-argument form defaults to 3 retries.
    this(apiMethod, endpoint, cacheTtl, 3);
  }
}
