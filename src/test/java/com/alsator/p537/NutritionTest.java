/*
 * Drives the Nutrition menu and the main menu's link entries with the taps of AppTestBase, then
 * checks the container on top, the texts shown and the intents the activity started. The advice
 * and recipe tests compare the top container's name or title with what the view tree shows. The
 * link test takes each started intent in the order the taps made them, so each assertBrowser call
 * must follow the tap it checks.
 */
package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsator.p537.valueObjects.ContainerDietAdvice;
import com.alsator.p537.valueObjects.ContainerRecipe;
import com.dorviza.cedapp.R;

import org.junit.Test;

/** The Nutrition menu (diet advices, recipes, web link) and the main menu's other browser links. */
public class NutritionTest extends AppTestBase
{
	@Test
	public void dietAdviceShowsWhatIsWellAndBadlyTolerated()
	{
		tap(R.string.MainMenuNutritionTips);
		tap(R.string.NutritionTipsDietAdvices);
		// The advice is opened by its visible text, so these assertions need this entry in the
		// bundled content.
		tap("Milchprodukte");
		assertEquals("Milchprodukte", ((ContainerDietAdvice)top()).getName());
		assertShown(text(R.string.DietAdvicesGood));
		assertShown("Laktosefreie Milch, Hartkäse, Naturjoghurt");
		assertShown(text(R.string.DietAdvicesBad));
		assertShown("Frische Milch, Schlagobers und Weichkäse, wenn Laktose schlecht vertragen wird");

		// an advice without a good part shows the bad part alone
		tapHeader(2);
		tap("Schärfe und Fett");
		assertShown("Scharf gewürzte, frittierte und sehr fette Speisen belasten den Darm, besonders im Schub.");
		// A null from find means no view carries the "good" heading, which is how an advice
		// without a good part shows.
		assertNull(find(activity.getWindow().getDecorView(), text(R.string.DietAdvicesGood)));
	}

	@Test
	public void recipeShowsItsImageAndTexts()
	{
		tap(R.string.MainMenuNutritionTips);
		tap(R.string.NutritionRecipes);
		tap("Karottensuppe");
		assertEquals("Karottensuppe", ((ContainerRecipe)top()).getTitle());
		View subtitle = find(activity.getWindow().getDecorView(), "Leichte Suppe für 4 Personen");
		ImageView image = findView((View)subtitle.getParent(), ImageView.class);
		// getCreatedFromResId gives the resource the drawable was built from, so this checks that
		// the recipe shows its own image and not just any image.
		assertEquals(R.mipmap.recipe_2, shadowOf(image.getDrawable()).getCreatedFromResId());
		// the image fits between the window margins
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)image.getLayoutParams();
		// Left margin, width and right margin must add up to the display width; for example, a
		// 480-pixel display with 16-pixel margins needs a width of 448.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.leftMargin + params.width + params.rightMargin);
		assertShown("Zutaten");
		assertShown("600 g Karotten\n1 mehlige Kartoffel\n1 l Gemüsebrühe\n1 EL Rapsöl\nSalz");
		assertShown(text(R.string.RecipePreparationTitle));
		assertShown("Karotten und Kartoffel schälen und klein schneiden. Im Öl kurz andünsten, mit der Brühe aufgießen und etwa 20 Minuten weich kochen. Fein pürieren und mit Salz abschmecken.");
	}

	@Test
	public void linksOpenInTheBrowser()
	{
		tap(R.string.MainMenuNutritionTips);
		tap(R.string.NutritionTipsWeblinkText);
		assertBrowser(text(R.string.NutritionTipsWeblinkURL));

		tapHeader(1);
		tap(R.string.MainMenuNewsletter);
		assertBrowser(text(R.string.NewsletterLinkAdress));

		// the survey link carries the user id that the action log created and stored
		String userId = activity.getSharedPreferences("LocationsHandlerSharedPreferencesKey", Context.MODE_PRIVATE).getString("UserId", null);
		// Only the length is checked, since the id is generated; the same stored value must then
		// end the survey URL.
		assertEquals(30, userId.length());
		tap(R.string.MainMenuKortisonCheck);
		assertBrowser(text(R.string.KortisonCheckLinkAdress) + userId);
	}

	private void assertBrowser(String url)
	{
		// getNextStartedActivity takes the intent off the queue, so each call checks the next
		// intent started and a second call for one tap finds none.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
