package expo.modules.inspectioncamera;

/**
 * Resource constants.
 */
public final class R {

    private R() {
    }
}
