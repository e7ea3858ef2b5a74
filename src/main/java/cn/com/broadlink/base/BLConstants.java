/*
 * A final holder class with an empty package-visible nested Controller class.
 */
package cn.com.broadlink.base;

public final class BLConstants {

    static class Controller {
    }
}
