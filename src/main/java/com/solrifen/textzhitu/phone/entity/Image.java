/*
 * Pairs an image URL string with an int type code. The one-argument constructor sets the type to
 * 0, which equals Default_Img.
 */
package com.solrifen.textzhitu.phone.entity;

/**
 *
 * @description 封装图片
 */
public class Image {
    public String imgUrls;
    public int imgType;  //图片类型，取值见下方常量

    public Image(String imgUrls,int imgType){
        this.imgUrls=imgUrls;
        this.imgType=imgType;
    }

    public Image(String imgUrls){
        this.imgUrls=imgUrls;
        this.imgType=0;
    }

    /**
     * A String constant, kept apart from the int type codes that follow.
     */
    public static final String Img_Type = "Img_Type";

    public static final int Default_Img = 0; //默认

    public static final int Course_Img = 1; //课程图标


    public static final int Head_Img = 2; //头像

    public static final int Comment_Head_Img = 3; //评论头像

    public static final int Match_Test_Img = 4; //测试题图片



    public String toPrint() {
        return "imgUrls= " + imgUrls + ", imgType= " + imgType+ "; ";
    }
}
