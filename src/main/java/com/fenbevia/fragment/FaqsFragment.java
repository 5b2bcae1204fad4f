/*
 * Shows a fixed list of six questions in an expandable recycler list, where tapping a question
 * reveals its answer. generateFaqs builds the data from string resources, and initCompo hands it
 * to the adapter with a vertical layout manager.
 */
package com.fenbevia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.adapter.FaqsAdapter;
import com.fenbevia.model.FaqsChildModel;
import com.fenbevia.model.FaqsModel;
import com.fenbevia.utill.Utils;

import java.util.ArrayList;
import java.util.List;

public class FaqsFragment extends Fragment {

    private RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_faqs, container, false);
        initCompo(rootView);
        return rootView;
    }

    private void initCompo(View rootView) {

        // Dismisses the shared progress dialog that was left showing from the previous screen.
        Utils.HideProgress(HomeActivity.DIALOG);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list is built once per view creation. The strings come from resources, so they
        // follow the current locale.
        FaqsAdapter faqsAdapter = new FaqsAdapter(getActivity(), generateFaqs());
        mRecyclerView.setAdapter(faqsAdapter);
    }


    /**
     * Each entry is a FaqsModel parent with exactly one FaqsChildModel child. Question faqsN is
     * paired with answer ansN, for N from 1 to 6, and entries are shown in the order they are
     * added to faqs.
     */
    private List<ParentListItem> generateFaqs() {
        // The returned list holds ParentListItem, which is the type the expandable adapter takes.
        // FaqsModel must implement it for the add calls to compile.
        List<ParentListItem> faqs = new ArrayList<>();
        List<FaqsModel> faqsModelList=new ArrayList<FaqsModel>();

        FaqsModel faqsModel=new FaqsModel();

        faqsModel.setQuestion(getString(R.string.faqs1));
        faqsModelList.add(faqsModel);

        List<FaqsChildModel> faqsChildModelList=new ArrayList<FaqsChildModel>();

        FaqsChildModel faqsChildModel=new FaqsChildModel();

        faqsChildModel.setAnswer(getString(R.string.ans1));
        faqsChildModelList.add(faqsChildModel);

        // Each child list is attached before the parent is added, so every question has its answer
        // when the adapter first reads it.
        faqsModel.setChildItemList(faqsChildModelList);
        faqs.add(faqsModel);

        //-------------------------------------------------------------------------

        FaqsModel faqsModel1=new FaqsModel();

        faqsModel1.setQuestion(getString(R.string.faqs2));
        faqsModelList.add(faqsModel1);

        List<FaqsChildModel> faqsChildModelList1=new ArrayList<FaqsChildModel>();

        FaqsChildModel faqsChildModel1=new FaqsChildModel();

        faqsChildModel1.setAnswer(getString(R.string.ans2));
        faqsChildModelList1.add(faqsChildModel1);

        faqsModel1.setChildItemList(faqsChildModelList1);
        // Second pair: faqs2 with ans2.
        faqs.add(faqsModel1);

        //-----------------------------------------------------------------------------------------

        FaqsModel faqsModel2=new FaqsModel();

        faqsModel2.setQuestion(getString(R.string.faqs3));
        faqsModelList.add(faqsModel2);

        List<FaqsChildModel> faqsChildModelList2=new ArrayList<FaqsChildModel>();

        FaqsChildModel faqsChildModel2=new FaqsChildModel();

        faqsChildModel2.setAnswer(getString(R.string.ans3));
        faqsChildModelList2.add(faqsChildModel2);

        faqsModel2.setChildItemList(faqsChildModelList2);
        // Third pair: faqs3 with ans3.
        faqs.add(faqsModel2);

        //-----------------------------------------------------------

        FaqsModel faqsModel3=new FaqsModel();

        faqsModel3.setQuestion(getString(R.string.faqs4));
        faqsModelList.add(faqsModel3);

        List<FaqsChildModel> faqsChildModelList3=new ArrayList<FaqsChildModel>();

        FaqsChildModel faqsChildModel3=new FaqsChildModel();

        faqsChildModel3.setAnswer(getString(R.string.ans4));
        faqsChildModelList3.add(faqsChildModel3);

        faqsModel3.setChildItemList(faqsChildModelList3);
        // Fourth pair: faqs4 with ans4.
        faqs.add(faqsModel3);

        //-----------------------------------------------------------

        FaqsModel faqsModel4=new FaqsModel();

        faqsModel4.setQuestion(getString(R.string.faqs5));
        faqsModelList.add(faqsModel4);

        List<FaqsChildModel> faqsChildModelList4=new ArrayList<FaqsChildModel>();

        FaqsChildModel faqsChildModel4=new FaqsChildModel();

        faqsChildModel4.setAnswer(getString(R.string.ans5));
        faqsChildModelList4.add(faqsChildModel4);

        faqsModel4.setChildItemList(faqsChildModelList4);
        // Fifth pair: faqs5 with ans5.
        faqs.add(faqsModel4);

        //-----------------------------------------------------------

        FaqsModel faqsModel5=new FaqsModel();

        faqsModel5.setQuestion(getString(R.string.faqs6));
        faqsModelList.add(faqsModel5);

        List<FaqsChildModel> faqsChildModelList5=new ArrayList<FaqsChildModel>();

        FaqsChildModel faqsChildModel5=new FaqsChildModel();

        faqsChildModel5.setAnswer(getString(R.string.ans6));
        faqsChildModelList5.add(faqsChildModel5);

        faqsModel5.setChildItemList(faqsChildModelList5);
        // Sixth and last pair: faqs6 with ans6. Adding a question means repeating this block with
        // new string ids.
        faqs.add(faqsModel5);


        return faqs;
    }
}
