/*
 * Declares an empty type with no fields or methods.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

public class PictureTextModel {

}
