package ir.briravik.app;

/**
 * What a solved captcha hands back to the request it guarded: the answer the guard page reported
 * and the captcha token (key) it was opened with. Both are appended to the resent request.
 */
public final class CaptchaResult {
    public final String captcha;
    public final String captchaKey;

    public CaptchaResult(String captcha, String captchaKey) {
        this.captcha = captcha;
        this.captchaKey = captchaKey;
    }
}
