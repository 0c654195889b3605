/*
 * Declares no fields or methods, so it carries no state or behaviour.
 */
package jp.co.welrirel.animation;

class MotionMarker {

}
