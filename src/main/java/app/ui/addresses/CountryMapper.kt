package app.ui.addresses

import com.elnevik.storefrontapp.data.auth.models.Country
import java.text.Collator
import java.util.Locale

/** Orders countries by their name in the language of the view model's context, ignoring case and accents. */
class CountryMapper(viewModel: AddEditAddressViewModel) : Comparator<Country> {
    private val locale: Locale = viewModel.getContext().resources.configuration.locales[0]
    private val collator = Collator.getInstance(locale).apply { strength = Collator.PRIMARY }

    private fun Country.displayName(): String = iso?.let { Locale("", it).getDisplayCountry(locale) } ?: name.orEmpty()

    override fun compare(first: Country, second: Country) = collator.compare(first.displayName(), second.displayName())
}
