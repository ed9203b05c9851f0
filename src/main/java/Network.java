/*
 * Builds a form with a number field at the top and a list of the invite list's subtitles filling
 * the rest. Back runs goBack, which adds a typed number to the invite list and shows the invite
 * form again. The static close helpers release a record store or an enumeration, skipping null.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The number screen: a number typed, or picked from the invite list's numbers, is added to the
 * invite list on Back. Also closes record stores and enumerations quietly.
 */
final class Network {

    private final ItemList inviteList;
    private final Form inviteForm;
    private final TextInput numberField;

    Network(ItemList inviteList) {
        this.inviteList = inviteList;
        // The invite form is kept now so that goBack can show it again after this form has
        // replaced it.
        this.inviteForm = inviteList.getForm();
        Form form = new Form("Add a Number");
        form.setScrollable(false);
        form.setLayout(new Layout());
        numberField = new TextInput("", 1, 20);
        form.add("North", numberField);
        Vector numbers = new Vector();
        ListModel invited = inviteList.getModel();
        for (int i = 0; i < invited.getSize(); i++)
            numbers.addElement(((AlbumInfo)invited.getItemAt(i)).subtitle);
        ItemList numberList = new ItemList(numbers);
        numberList.setListener(new SendCommandListener(this, numberField, numberList));
        form.add("Center", numberList);
        form.addCommand(new BackCommandListener(this, "Back", MajiPicMidlet.getIcon("bck.png")));
        form.show();
    }

    static void goBack(Network network) {
        // Trimming means a field of only spaces adds nothing, and "  555 " is stored as "555".
        String number = network.numberField.getText().trim();
        if (number.length() > 0) {
            AlbumInfo person = new AlbumInfo();
            // Only the number is known, so the new entry gets a placeholder title.
            person.title = "Unknown";
            person.subtitle = number;
            network.inviteList.getModel().addItem(person);
        }
        network.inviteForm.show();
    }

    static void close(RecordStore store) {
        if (store != null) {
            try {
                // Any exception is swallowed, so callers can close in cleanup without a try of
                // their own.
                store.closeRecordStore();
            } catch (Exception e) {
                // already closed, or never opened: nothing left to release
            }
        }
    }

    static void close(RecordEnumeration enumeration) {
        if (enumeration != null)
            enumeration.destroy();
    }

}
