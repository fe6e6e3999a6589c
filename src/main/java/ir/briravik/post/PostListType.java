/*
 * Kinds of post list, including urgent, search and business variants.
 */
package ir.briravik.post;

public enum PostListType {
    POST_LIST, URGENT_POST_LIST, SEARCH_LIST, SEARCH_URGENT_POST_LIST, BUSINESS_POST_LIST
}
