/*
 * Singleton that drives the vertical candidate column of the Chinese nine-key keyboard and keeps
 * the candidate view handed in from outside. The column has a list mode, a symbol mode and a
 * composing mode. Engine results and keyboard switches move it between these only while the
 * current keyboard type is TYPE_CHINESE_NINE_KEY. Engine results and chosen candidates decide the
 * mode by reading ComposingMgr's input list and the service's input index.
 */
package com.lanlera.input.softkeyboard.managers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.daltedex.smartinput.engine5.Result;
import com.lanlera.input.softkeyboard.PetCandidateView;
import com.lanlera.input.softkeyboard.candidates.NineKeyVerticalCandidate;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;
import com.lanlera.input.softkeyboard.keyboards.KeyUtils;

public class CandidateMgr {

    private Context mContext;
    @SuppressLint("StaticFieldLeak")
    private static volatile CandidateMgr sInstance;
    private NineKeyVerticalCandidate mNineKeyVerticalCandidateView;
    private PetCandidateView mCandidateView;

    /**
     * Stores the view only; the rest of this class never calls it.
     */
    public void initCandidate(PetCandidateView candidateView){
        this.mCandidateView= candidateView;
    }

    private CandidateMgr(){
        mNineKeyVerticalCandidateView=new NineKeyVerticalCandidate();
    }

    public static CandidateMgr getInstance() {
        if (sInstance == null) {
            synchronized (CandidateMgr.class) {
                if (sInstance == null) {
                    sInstance = new CandidateMgr();
                }
            }
        }
        return sInstance;
    }

    public PetCandidateView getCandidateView(){
        return mCandidateView;
    }

    public void updateCandidate(){
    }

    /**
     * Called by KeyboardMgr after a switch to the nine-key keyboard; the type check passes there
     * because KeyboardMgr updates its type before calling.
     */
    public void clearVerticalCandidate(){
        if (KeyboardMgr.getInstance().getCurrentKeyboardType() == KeyBoardType.TYPE_CHINESE_NINE_KEY) {
            mNineKeyVerticalCandidateView.setSymbolMode();
        }
    }

    public NineKeyVerticalCandidate getNineKeyVerticalCandidateView(){
        return mNineKeyVerticalCandidateView;
    }

    public void onEngineResult(Result engineResult){
        if (KeyboardMgr.getInstance().getCurrentKeyboardType() == KeyBoardType.TYPE_CHINESE_NINE_KEY) {
            // Only the inputs from the service's input index to the end of the list are tested;
            // subList throws IndexOutOfBoundsException if that index exceeds the list size.
            if (KeyUtils.isFirstInputInConfusion(ComposingMgr.getInstance().getInput().subList(InputEngine.getInstance().getIMS().getInputIndex(),
                    ComposingMgr.getInstance().getInput().size()))){
                mNineKeyVerticalCandidateView.setNineKeyVerticalCandidateArr(engineResult.getFilterList());

            } else {
                mNineKeyVerticalCandidateView.setSymbolMode();
            }
        }
    }

    /**
     * Has no keyboard type check. With 3 inputs, index 2 gives composing mode and index 3 gives
     * symbol mode.
     */
    public void onChosenCandidate(int index){
        if (index < ComposingMgr.getInstance().getInput().size()) {
            mNineKeyVerticalCandidateView.setComposingMode();
        } else {
            mNineKeyVerticalCandidateView.setSymbolMode();
        }
    }

}
