package ir.briravik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import af.briravik.R;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import ir.briravik.StandInTest;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.ChoiceField;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.NumericField;
import ir.briravik.business.field.TextField;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The business form's field organizers: values as written, read back and checked. */
@RunWith(RobolectricTestRunner.class)
public class BusinessFieldOrganizerTest extends StandInTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private static final String CHOICES = "choices:[{text:'یک',value:'one'},{text:'دو',value:'two'},{text:'سه',value:'three'}]";

    private BusinessFieldOrganizer organizer(JSONObject field) throws Exception {
        String type = field.getJSONObject("attributes").getString("type");
        BusinessField built = type.equals("choice") ? new ChoiceField(field) : type.equals("numeric") ? new NumericField(field) : new TextField(field);
        return built.type.createOrganizer(activity, built);
    }

    @Test
    public void radioValueReadsBackAsTheChoiceWritten() throws Exception {
        BusinessFieldOrganizer radio = organizer(new JSONObject("{name:'size',attributes:{type:'choice',presentation:'radio',instance_count:[1,1]," + CHOICES + "}}"));
        RadioGroup group = (RadioGroup) radio.getInputView().findViewById(R.id.group);
        assertEquals(activity.getString(R.string.field_error_choice), radio.getInputError());
        group.check(group.getChildAt(1).getId());
        Object written = radio.getInputValue();
        assertEquals("دو", radio.getDisplayValue(written));
        BusinessFieldOrganizer edit = organizer(new JSONObject("{name:'size',attributes:{type:'choice',presentation:'radio',instance_count:[1,1]," + CHOICES + "}}"));
        RadioGroup edited = (RadioGroup) edit.getEditView(written).findViewById(R.id.group);
        assertEquals(edited.getChildAt(1).getId(), edited.getCheckedRadioButtonId());
    }

    @Test
    public void textRowsAreRequiredAndEachMatchesTheRule() throws Exception {
        BusinessFieldOrganizer phones = organizer(new JSONObject("{name:'phone_numbers',display_name:'تلفن',attributes:{type:'text',presentation:'phone',instance_count:[1,2]},"
                + "validators:[{type:'regex',value:'^0[0-9]{9}$',message:'bad'}]}"));
        ViewGroup rows = (ViewGroup) phones.getInputView().findViewById(R.id.inputs);
        assertEquals(2, rows.getChildCount());
        assertEquals(activity.getString(R.string.field_error_send_required, "تلفن"), phones.getInputError());
        ((TextView) rows.getChildAt(0)).setText("0700123456");
        ((TextView) rows.getChildAt(1)).setText("12");
        assertEquals("bad", phones.getInputError());
        ((TextView) rows.getChildAt(1)).setText("");
        assertNull(phones.getInputError());
        assertEquals(new JSONArray().put("0700123456").toString(), new JSONArray((java.util.List<?>) phones.getInputValue()).toString());
    }

    @Test
    public void choicesShowAndEditFromTheStoredValues() throws Exception {
        BusinessFieldOrganizer multi = organizer(new JSONObject("{name:'days',attributes:{type:'choice',presentation:'multi_choice',instance_count:[1,3]," + CHOICES + "}}"));
        assertEquals("یک - سه", multi.getDisplayValue(new JSONArray("['one','three']")));
        ViewGroup list = (ViewGroup) multi.getEditView(new JSONArray("['three']")).findViewById(R.id.list);
        assertEquals(true, ((CheckBox) list.getChildAt(2)).isChecked());
        assertEquals("[three]", new JSONArray((java.util.List<?>) multi.getInputValue()).toString().replace("\"", ""));
        BusinessFieldOrganizer count = organizer(new JSONObject("{name:'staff',attributes:{type:'numeric',presentation:'integer',instance_count:[0,1]}}"));
        assertEquals("۱۲۰۰", count.getDisplayValue("1200"));
    }
}
