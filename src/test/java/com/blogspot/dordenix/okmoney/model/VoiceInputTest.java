/*
 * Checks the voice-input path of the model: a spoken Russian phrase is split into an amount, a
 * currency and the words left over as notes, and the transaction service then fills in account,
 * category and project from earlier transactions. The first test calls the amount extractor
 * directly. The second seeds a category, a project, a dollar account and four transactions dated a
 * day back, then asks the service with three phrases and three explicit filters. Robolectric
 * supplies the application context that every service factory is built on.
 */
package com.blogspot.dordenix.okmoney.model;

import android.content.Context;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.recognition.text.extractors.AmountExtractionResult;
import com.blogspot.dordenix.utilslib.recognition.text.extractors.AmountExtractor;
import com.blogspot.dordenix.utilslib.recognition.text.factory.RussianAmountExtractorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Voice input: the amount and currency spoken in Russian, and the account, category and project
 * most likely meant, from the notes and the frequency of past transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    /**
     * Robolectric's application; each factory call in the second test receives this same context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void russianPhraseGivesAmountCurrencyAndNotes() {
        // The second argument of extractAmount is the default currency, used only when the phrase
        // names none: the "$" and "₽" passed in the first six cases lose to the spoken currency,
        // and only "кофе 120" takes "€".
        AmountExtractor ex = RussianAmountExtractorFactory.build();
        assertEquals("250.0 ₽ Такси", text(ex.extractAmount("Такси двести пятьдесят рублей", "$")));
        assertEquals("1500.0 $ Ноутбук", text(ex.extractAmount("ноутбук полторы тысячи долларов", "₽")));
        assertEquals("3200.0 € Ремонт", text(ex.extractAmount("ремонт три тысячи двести евро", "₽")));
        // Digits split by a space ("12 500") are read as one number, 12500; on the next line
        // kopecks add hundredths, so 100 roubles 50 kopecks gives 100.5.
        assertEquals("12500.0 ₽ Шуба", text(ex.extractAmount("шуба 12 500 рублей", "$")));
        assertEquals("100.5 ₽ Пиво", text(ex.extractAmount("пиво сто рублей пятьдесят копеек", "$")));
        assertEquals("12.0 $ Обед", text(ex.extractAmount("обед 12 $", "₽")));
        assertEquals("120.0 € Кофе", text(ex.extractAmount("кофе 120", "€"))); // the default currency
    }

    @Test
    public void voicePhraseGivesTheMostProbableAccountCategoryAndProject() {
        TransactionService trns = TransactionServiceFactory.build(ctx);
        Category taxi = new Category();
        taxi.setName("Taxi");
        long taxiId = CategoryServiceFactory.build(ctx).addCategory(taxi);
        Project trip = new Project();
        trip.setName("Trip");
        long tripId = ProjectServiceFactory.build(ctx).addProject(trip);
        Account card = new Account();
        card.setName("Card");
        card.setCurrency("$");
        long cardId = AccountServiceFactory.build(ctx).addAccount(card);
        // Seeds differ only in account, category, project and notes: one taxi trip on account 1 in
        // Trip, two bread rows on 1/3/1, and one coffee on the dollar card under Taxi.
        addTrn(trns, 1, taxiId, tripId, "Такси");
        addTrn(trns, 1, 3, 1, "Хлеб");
        addTrn(trns, 1, 3, 1, "Хлеб");
        addTrn(trns, cardId, taxiId, 1, "Кофе");

        // The notes "Такси" left by the phrase equal an earlier transaction's notes, so that row
        // supplies all three ids; the returned transaction keeps id 0.
        Transaction t = trns.findMostProbablyTrnParamsByVoiceInput("такси двести пятьдесят рублей", null, "$");
        assertEquals("0 250.0 Такси 1/" + taxiId + "/" + tripId, ids(t)); // same notes before
        assertTrue(t.getConfirmed());
        // "Обед" matches no notes, and "$" in the phrase narrows to dollar accounts; the card is
        // the only one, so its single coffee row gives category Taxi and project 1.
        t = trns.findMostProbablyTrnParamsByVoiceInput("обед 12 $", null, "₽");
        assertEquals("0 12.0 Обед " + cardId + "/" + taxiId + "/1", ids(t)); // the only one in $
        // "Сыр" matches nothing either; in roubles the two bread rows outnumber the single taxi
        // row, so 1/3/1 wins.
        t = trns.findMostProbablyTrnParamsByVoiceInput("сыр 5 рублей", null, "₽");
        assertEquals("0 5.0 Сыр 1/3/1", ids(t)); // the most frequent in ₽

        // With every filter null the most frequent combination overall wins: bread's 1/3/1, two of
        // four rows, with amount 0.0 and notes null.
        assertEquals("0 0.0 null 1/3/1", ids(trns.findMostProbablyAccCatPrj(null, null, null, null)));
        // Fixing account 1 and the taxi category leaves only the taxi trip, whose project is Trip.
        assertEquals("0 0.0 null 1/" + taxiId + "/" + tripId, ids(trns.findMostProbablyAccCatPrj(1L, taxiId, null, null)));
        // Currency "$" alone leaves only the card's coffee row.
        assertEquals("0 0.0 null " + cardId + "/" + taxiId + "/1", ids(trns.findMostProbablyAccCatPrj(null, null, null, "$")));
    }

    /**
     * Amount, currency symbol and the phrase without its amount words, e.g. "250.0 ₽ Такси".
     */
    private static String text(AmountExtractionResult r) {
        return r.getAmount() + " " + r.getCurrency().getSymbol() + " " + r.getOriginalWithoutAmount();
    }

    private static String ids(Transaction t) {
        return t.getId() + " " + t.getAmount() + " " + t.getNotes() + " "
                + t.getAccountId() + "/" + t.getCategoryId() + "/" + t.getProjectId();
    }

    /**
     * Each seed is a confirmed -10 expense dated 86400000 ms (one day) back, so frequency and
     * notes are the only things that tell the seeds apart.
     */
    private static void addTrn(TransactionService trns, long acc, long cat, long prj, String notes) {
        Transaction t = new Transaction();
        t.setAccountId(acc);
        t.setCategoryId(cat);
        t.setProjectId(prj);
        t.setAmount(-10);
        t.setNotes(notes);
        t.setTime(System.currentTimeMillis() - 86400000L);
        t.setConfirmed(true);
        trns.addTransaction(t);
    }
}
