// Host-side seeding of the in-process Firebase stand-ins (stubs/), for the launcher and tests only;
// the app never calls it. Not part of any real SDK.
package standin

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore

object Seed {
    private class Account(val email: String = "", val password: String = "", val uid: String = "",
                          val displayName: String? = null, val emailVerified: Boolean = false)

    private class Data(val content: List<Map<String, Any?>> = emptyList(),
                       val users: List<Map<String, Any?>> = emptyList(),
                       val accounts: List<Account> = emptyList(),
                       val signedIn: String? = null)

    /**
     * Loads {"content":[{AudioContent fields}], "users":[{uid, ...}], "accounts":[{email, password, uid,
     * displayName, emailVerified}], "signedIn":"email"} into the stand-ins, adding to what they hold.
     */
    fun load(json: String) {
        val data = FirebaseFirestore.gson.fromJson(json, Data::class.java)
        val firestore = FirebaseFirestore.getInstance()
        data.content.forEach { firestore.collection("content").document(it["id"].toString()).set(it) }
        data.users.forEach { firestore.collection("users").document(it["uid"].toString()).set(it) }
        val auth = FirebaseAuth.getInstance()
        data.accounts.forEach {
            auth.accounts += FirebaseAuth.Account(it.email, it.password, it.uid, it.displayName, it.emailVerified)
        }
        data.signedIn?.let { email ->
            val account = auth.accounts.first { it.email == email }
            auth.setUser(FirebaseUser(auth, account))
        }
    }

    /** Empties every stand-in: documents, snapshot listeners, accounts, the signed-in user, sent mails. */
    fun reset() {
        FirebaseFirestore.getInstance().clear()
        FirebaseAuth.getInstance().clear()
    }

    /** The user opened the verification link mailed to [email]; the app sees it after FirebaseUser.reload(). */
    fun verifyEmail(email: String) {
        FirebaseAuth.getInstance().accounts.first { it.email == email }.emailVerified = true
    }

    /** Addresses a verification mail was sent to, oldest first. */
    val sentVerificationEmails: List<String> get() = FirebaseAuth.getInstance().sentVerificationEmails.toList()
}
