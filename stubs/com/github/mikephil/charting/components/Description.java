// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses, ui/forecast, ui/accounts ...); only the members they use.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
