package jp.co.welrirel.texture;

/**
 * The owner of a decode that DecodeTimeoutThread watches; it holds no members.
 */
class SceneNode {

}
