/*
 * Tests that the data validators refuse bad input from the edit screens, reporting which field is
 * wrong and why. Each check runs in a lambda through verdict, which turns the result into "ok" or
 * "field: message". It is compared against refusal, which builds the expected string from a
 * message resource. The uniqueness cases rely on the seed rows Cash, Other, "No project" and the
 * credit project 2.
 */
package com.blogspot.dordenix.okmoney.model;

import android.content.Context;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.validator.AccountDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.CategoryDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.DebtDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.MoneyExchangeValidator;
import com.blogspot.dordenix.okmoney.model.validator.ProjectDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The validators refuse what the edit screens must not save, naming the field and the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    /**
     * The Robolectric application, used both to build the validators and to resolve the expected
     * messages.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Unlike Runnable, this lets a lambda throw the checked ValidationException.
     */
    private interface Check {
        void run() throws ValidationException;
    }

    /** "field: message" of the refusal, or "ok". */
    private static String verdict(Check check) {
        try {
            check.run();
            return "ok";
        } catch (ValidationException e) {
            return e.getFieldName() + ": " + e.getMessage();
        }
    }

    private String refusal(String field, int msgId) {
        return field + ": " + ctx.getString(msgId);
    }

    @Test
    public void moneyExchangeRefusesTheSameAccountAnEmptyAmountAndABadRate() {
        MoneyExchangeValidator v = new MoneyExchangeValidator(ctx);
        // Both amounts are valid here, so the only fault is that the same account id, 1, is both
        // source and target.
        assertEquals(refusal(MoneyExchangeValidator.FIELD_TO_ACC, R.string.validate_acc_exchange_same_acc),
                verdict(() -> v.validate(1, 1, "10", "10", "")));
        // An amount of a single space counts as missing.
        assertEquals(refusal(MoneyExchangeValidator.FIELD_TO_AMOUNT, R.string.validate_acc_exchange_no_data),
                verdict(() -> v.validate(1, 2, "10", " ", "")));
        assertEquals(refusal(MoneyExchangeValidator.FIELD_FROM_AMOUNT, R.string.validate_acc_exchange_bad_data),
                verdict(() -> v.validate(1, 2, "ten", "1", "")));
        // A rate of "0" is refused, while an empty rate passes, as the last check shows.
        assertEquals(refusal(MoneyExchangeValidator.FIELD_RATE, R.string.validate_acc_exchange_bad_data),
                verdict(() -> v.validate(1, 2, "100", "1.5", "0")));
        assertEquals("ok", verdict(() -> v.validate(1, 2, "100", "1.5", "66.6")));
        assertEquals("ok", verdict(() -> v.validate(1, 2, "100", "1.5", "")));
    }

    @Test
    public void accountCategoryProjectAndDebtorNeedANameOfTheirOwnAndALimitOfAtLeastOne() {
        AccountDataValidator acc = new AccountDataValidator(ctx);
        // A name of only a space is refused as a wrong name.
        assertEquals(refusal("name", R.string.validate_acc_wrong_name), verdict(() -> acc.validate(account(0, " ", null))));
        // "cash" clashes with the seed account Cash, regardless of case.
        assertEquals(refusal("name", R.string.validate_acc_unique_name), verdict(() -> acc.validate(account(0, "cash", null))));
        // A limit of 0.5 is refused because it is below 1.
        assertEquals(refusal("monthlyExpenseLimit", R.string.validate_acc_wrong_limit),
                verdict(() -> acc.validate(account(0, "Card", 0.5))));
        // Id 1 is Cash itself, so its own name doesn't count as taken.
        assertEquals("ok", verdict(() -> acc.validate(account(1, "Cash", 1.0)))); // the account itself

        CategoryDataValidator cat = new CategoryDataValidator(ctx);
        Category other = new Category();
        other.setName("other");
        // "other" clashes with the seed category Other at the top level, where the parent is null,
        // but the same name passes under parent 3.
        assertEquals(refusal("name", R.string.validate_cat_unique_name), verdict(() -> cat.validate(other, null)));
        assertEquals("ok", verdict(() -> cat.validate(other, 3L))); // under another parent
        other.setMonthlyExpenseLimit(0d);
        assertEquals(refusal("monthlyExpenseLimit", R.string.validate_cat_wrong_limit),
                verdict(() -> cat.validate(other, 3L)));
        other.setName("");
        assertEquals(refusal("name", R.string.validate_cat_wrong_name), verdict(() -> cat.validate(other, 3L)));

        ProjectDataValidator prj = new ProjectDataValidator(ctx);
        // "NO PROJECT" clashes with the seed "No project", regardless of case.
        assertEquals(refusal("name", R.string.validate_prj_unique_name), verdict(() -> prj.validate(project("NO PROJECT", null), null)));
        // A limit of 0.9 is refused because it is below 1.
        assertEquals(refusal("absoluteExpenseLimit", R.string.validate_prj_wrong_limit),
                verdict(() -> prj.validate(project("Trip", 0.9), null)));
        // A null name gets the wrong-name refusal, not a crash.
        assertEquals(refusal("name", R.string.validate_prj_wrong_name), verdict(() -> prj.validate(project(null, null), null)));

        // Bob is stored as a credit project under project 2, making Bob a taken debtor name.
        Project bob = project("Bob", null);
        bob.setParentId(2L);
        bob.setCredit(true);
        ProjectServiceFactory.build(ctx).addProject(bob);
        DebtDataValidator deb = new DebtDataValidator(ctx);
        // "BOB" clashes with the stored Bob, regardless of case.
        assertEquals(refusal("name", R.string.validate_deb_unique_name), verdict(() -> deb.validate(project("BOB", null))));
        assertEquals(refusal("name", R.string.validate_deb_wrong_name), verdict(() -> deb.validate(project("", null))));
        assertEquals("ok", verdict(() -> deb.validate(project("Ann", null))));
    }

    /**
     * Id 0 stands for an account not yet stored; id 1 is the seed Cash.
     */
    private static Account account(long id, String name, Double limit) {
        Account a = new Account();
        a.setId(id);
        a.setName(name);
        a.setMonthlyExpenseLimit(limit);
        return a;
    }

    private static Project project(String name, Double limit) {
        Project p = new Project();
        p.setName(name);
        p.setAbsoluteExpenseLimit(limit);
        p.setIcon(3003);
        return p;
    }
}
