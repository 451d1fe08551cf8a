/*
 * A plain holder for one list row's text values. Val must hold an integer string because
 * ListingAdapter parses it. The constructor never sets row.
 */
package id.co.selvetia.iscsender;

import org.json.JSONObject;

public class Listing {
    String ID;
    String Name;
    String Desc;
    String Val;
    String URL;
    JSONObject row;
    public Listing(String ID,String Name,String Desc,String Val, String URL) {
        this.ID = ID;
        this.Name = Name;
        this.Desc = Desc;
        this.Val = Val;
        this.URL = URL;
    }
}
