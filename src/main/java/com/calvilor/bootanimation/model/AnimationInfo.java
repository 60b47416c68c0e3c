package com.calvilor.bootanimation.model;

/**
 * One boot animation as it is sent to the server: the share form's fields and the uploaded
 * file's path (the local zip first, then the url the server returns), or an online animation's id
 * with the score given to it.
 */
public class AnimationInfo {
    public String name;
    public String contacts;
    public String size;
    public String author;
    public String type;
    public String path;
    public int score;
    public int rebootonId;
}
