/*
 * Holds one report image as an id and a server file_path. Both are plain Strings that stay null
 * until set.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

/**
 * 报告的一张图片: id用作本地文件名,file_path为服务器路径
 */
public class DetailRportModelData {
    private String id;
    private String file_path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
