/*
 * Builds and shows an invitation screen from the device address book. The constructor reads every
 * contact through the PIM API and keeps those with a phone number as title/subtitle entries. It
 * shows them in a list under a message field, with Back, Add a Number and Send commands wired to
 * the list and the field. Any failure is caught and reported in a dialog.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

public final class AddressBookScreen {

    /**
     * The given form is passed only to the Back command.
     */
    public AddressBookScreen(Form form) {
        try {
            Form inviteForm = new Form("Invite");
            inviteForm.setScrollable(false);
            PIM pim = PIM.getInstance();
            PIMList pimlist = pim.openPIMList(PIM.CONTACT_LIST, 1);
            Enumeration enumeration = pimlist.items();
            Vector vector = new Vector();
            while(enumeration.hasMoreElements()) {
                Contact contact = (Contact)enumeration.nextElement();
                AlbumInfo person = new AlbumInfo();
                // 105 = formatted name, 115 = telephone number
                person.title = "Unknown";
                // Only the first value of each field is read, and contacts with no name keep
                // "Unknown".
                if(pimlist.isSupportedField(105) && contact.countValues(105) > 0)
                    person.title = contact.getString(105, 0);
                person.subtitle = null;
                if(pimlist.isSupportedField(115) && contact.countValues(115) > 0)
                    person.subtitle = contact.getString(115, 0);
                // Contacts without a phone number are dropped, so the list can be empty.
                if(person.subtitle != null)
                    vector.addElement(person);
            }
            ItemList itemlist = new ItemList(vector);
            itemlist.setRenderer(new AlbumItemRenderer(this));
            itemlist.setListener(new ContactListListener(this, itemlist));
            inviteForm.setLayout(new Layout());
            inviteForm.add("Center", itemlist);
            Panel panel = new Panel(new BoxLayout(2));
            TextInput textfield = new TextInput("Try out this cool new photo app", 3, 3);
            panel.add(new ItemView("Message:"));
            panel.add(textfield);
            inviteForm.add("North", panel);
            inviteForm.addCommand(new BackCommand(this, "Back", MajiPicMidlet.getIcon("bck.png"), form));
            inviteForm.addCommand(new AddNumberCommand(this, "Add a Number", MajiPicMidlet.getIcon("add.png"), itemlist));
            inviteForm.addCommand(new PleaseWaitCommand(this, "Send", MajiPicMidlet.getIcon("tell.png"), itemlist, textfield));
            inviteForm.show();
        } catch(Exception exception) {
            exception.printStackTrace();
            Dialog.show("Error", (new StringBuffer()).append("An error occured when trying to access the address book: ").append(exception).toString(), "OK", null);
        }
    }
}
