/*
 * Holds one course comment: author id, name and avatar url, text, a time string and a star count.
 * userId is a boxed Long, so it can be null.
 */
package com.solrifen.textzhitu.phone.entity.course;

/**
 *
 * @description 课程评论
 */
public class Comment {
    public Long userId;
    public String userName;
    public String headUrl;
    public String content;
    public String timeStr;
    public int commStar;


    public String toPrint() {
        return "userId= " + userId + ", userName= " + userName
                + ", content= " + content + "; ";
    }
}
