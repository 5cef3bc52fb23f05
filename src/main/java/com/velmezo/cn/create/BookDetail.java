/*
 * Holds one book in the picker list. ChooseBookCallback fills it from JSON through Gson by field
 * name, and the constructor sets every field except author.
 */
package com.velmezo.cn.create;

public class BookDetail {
    private int id;
    private String pic, title, brief;
    /**
     * All tags are held in one colon-separated string, which BookAdapter splits for display.
     */
    private String tags;
    /**
     * The constructor does not set this field, so getAuthor returns null unless Gson parsing
     * filled it.
     */
    private String author;

    public BookDetail(int id, String brief, String pic, String title, String tags) {
        this.id = id;
        this.brief = brief;
        this.pic = pic;
        this.title = title;
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }

    public int getId() {
        return id;
    }

    public String getBrief() {
        return brief;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String toString() {
        return "BookDetail{" +
                "id=" + id +
                ", pic='" + pic + '\'' +
                ", title='" + title + '\'' +
                ", brief='" + brief + '\'' +
                ", tags='" + tags + '\'' +
                ", author='" + author + '\'' +
                '}';
    }
}
