/*
 * Shows the offers from BelnezaSdk.offerList that pass canShowInList as text rows, and hands a
 * tapped row to that offer's onClickInList. The rows are rebuilt on every resume, so status
 * changes made on an offer's own screen show when the player comes back.
 */
package com.belneza;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The offer wall: the offers that can show, each with its title and prize. A tap does the offer.
 * @exclude
 */
public class OfferWallActivity extends BelnezaSdkBaseActivity {
	/**
	 * This list is kept in the same order as the adapter rows, so a tapped row's position indexes
	 * its offer.
	 */
	final ArrayList<Offer> shownOffers = new ArrayList<Offer>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Language.show(R.string.offer_wall_title));
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shownOffers.get(position).onClickInList(OfferWallActivity.this);
			}
		});
		setContentView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shownOffers.clear();
		adapter.clear();
		for (Offer offer : BelnezaSdk.offerList) {
			if (offer.canShowInList(this)) {
				shownOffers.add(offer);
				adapter.add(offer.getTitle() + "  +" + offer.getPrizeText());
			}
		}
	}
}
