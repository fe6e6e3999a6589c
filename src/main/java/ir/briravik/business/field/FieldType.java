/*
 * Maps each field presentation type to the organizer class that shows and edits it, and builds
 * that organizer on demand. The field classes pick a constant from the "presentation" attribute,
 * and BusinessCardAdapter then calls createOrganizer for each loaded field.
 */
package ir.briravik.business.field;

import android.content.Context;
import android.util.Log;

import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.check.MultiChoiceBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.choice.ChoiceBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.choice.ComboBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.choice.MultiComboBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.image.ImageBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.numeric.IntBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.numeric.LocationBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.text.EmailBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.text.LongTextBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.text.TelephoneBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.text.TextBusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.text.UrlBusinessFieldOrganizer;

public enum FieldType {
  TEXT(TextBusinessFieldOrganizer.class),
  LONG_TEXT(LongTextBusinessFieldOrganizer.class),
  EMAIL(EmailBusinessFieldOrganizer.class),
  TEL(TelephoneBusinessFieldOrganizer.class),
  TEXT_INT(IntBusinessFieldOrganizer.class),
  RADIO(ChoiceBusinessFieldOrganizer.class),
  COMBO(ComboBusinessFieldOrganizer.class),
  MULTI_COMBO(MultiComboBusinessFieldOrganizer.class),
  IMAGE(ImageBusinessFieldOrganizer.class),
  MULTI_CHOICE(MultiChoiceBusinessFieldOrganizer.class),
  MAP(LocationBusinessFieldOrganizer.class),
  URL(UrlBusinessFieldOrganizer.class);

  /**
   * Every listed class needs a public (Context, BusinessField) constructor, which createOrganizer
   * looks up by reflection.
   */
  private final Class<? extends BusinessFieldOrganizer> organizerClass;

  FieldType(Class<? extends BusinessFieldOrganizer> organizerClass) {
    this.organizerClass = organizerClass;
  }

  public final BusinessFieldOrganizer createOrganizer(Context context, BusinessField businessField) {
    BusinessFieldOrganizer organizer = null;
    try {
      // Through reflection, a missing constructor only shows up at run time. Any failure,
      // including an exception thrown inside the constructor, is logged and null is returned, so
      // callers get null rather than an exception.
      organizer = organizerClass.getConstructor(Context.class, BusinessField.class).newInstance(context, businessField);
    } catch (Exception e) {
      Log.e(this.getClass().getName(), "construct: businessField= " + businessField, e);
    }
    return organizer;
  }
}
