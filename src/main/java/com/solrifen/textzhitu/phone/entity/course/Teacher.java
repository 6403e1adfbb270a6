/*
 * Serializable holder for a teacher's name, type, avatar url and school, all as public Strings
 * with no constructor logic.
 */
package com.solrifen.textzhitu.phone.entity.course;

import java.io.Serializable;

/**
 *
 * @description 授课老师
 */
public class Teacher implements Serializable {
    private static final long serialVersionUID = 1L;
    public String teacherName;
    public String teacherType;
    public String teacherHeadUrl;
    public String teacherSchool;
}
