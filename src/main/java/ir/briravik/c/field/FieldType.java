/*
 * Maps each kind of field to the organizer class that handles it and builds that organizer by
 * reflection. BaseField.createOrganizer calls in with the field and category, and this type looks
 * up the class's public constructor taking Context, BaseField and Category. A failure to find or
 * run that constructor is logged and turns into a null result rather than an exception.
 */
package ir.briravik.c.field;

import android.content.Context;
import android.util.Log;

import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.check.MultiChoiceFieldOrganizer;
import ir.briravik.controller.fieldorganizer.choice.ChoiceFieldOrganizer;
import ir.briravik.controller.fieldorganizer.choice.ComboFieldOrganizer;
import ir.briravik.controller.fieldorganizer.choice.MultiComboFieldOrganizer;
import ir.briravik.controller.fieldorganizer.image.ImageFieldOrganizer;
import ir.briravik.controller.fieldorganizer.integer.IntFieldOrganizer;
import ir.briravik.controller.fieldorganizer.integer.PriceFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.ChatFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.EmailFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.LongTextFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.PlaceFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.TelephoneFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.TextFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.UrlFieldOrganizer;
import ir.briravik.controller.fieldorganizer.video.VideoFieldOrganizer;
import ir.briravik.post.Category;

public enum FieldType {
	TEXT(TextFieldOrganizer.class),
	PLACE(PlaceFieldOrganizer.class),
	EMAIL(EmailFieldOrganizer.class),
	TEL(TelephoneFieldOrganizer.class),
	LONG_TEXT(LongTextFieldOrganizer.class),
	TEXT_INT(IntFieldOrganizer.class),
	PRICE(PriceFieldOrganizer.class),
	RADIO(ChoiceFieldOrganizer.class),
	COMBO(ComboFieldOrganizer.class),
	MULTI_COMBO(MultiComboFieldOrganizer.class),
	IMAGE(ImageFieldOrganizer.class),
	MULTI_CHOICE(MultiChoiceFieldOrganizer.class),
	URL(UrlFieldOrganizer.class),
	VIDEO(VideoFieldOrganizer.class),
	CHAT(ChatFieldOrganizer.class);

	/**
	 * Each organizer class needs a public constructor with exactly those three parameter types,
	 * since getConstructor finds only public ones; otherwise createOrganizer returns null.
	 */
	private final Class<? extends FieldOrganizer> organizerClass;

	private FieldType(
			final Class<? extends FieldOrganizer> organizerClass) {
		this.organizerClass = organizerClass;
	}

	public final FieldOrganizer createOrganizer(final Context baseActivity,
			final BaseField fieldData, final Category argCategory) {
		FieldOrganizer result = null;
		try {
			result = organizerClass
					.getConstructor(Context.class, BaseField.class,
							Category.class).newInstance(baseActivity,
							fieldData, argCategory);
		} catch (final Exception e) {
			// Any exception, including one thrown inside the organizer's own constructor, ends
			// here and leaves the result null.
			Log.e(getClass().getName(), "construct: field= " + fieldData, e);
		}
		return result;
	}
}
