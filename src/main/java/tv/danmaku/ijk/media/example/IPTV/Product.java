/*
 * Holds a title and image URL; the constructor leaves id null.
 */
package tv.danmaku.ijk.media.example.IPTV;

public class Product {
    public String title;
    public String id;
    public String img_url;

    public Product(String p_title,String p_img_url){
        title = p_title;
        img_url = p_img_url;

    }
}
