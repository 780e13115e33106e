/*
 * Resolves a user's org through UserOrgDAO with a static helper. It falls back to the default org
 * both when the last visited id is zero or negative and when that org's row no longer exists.
 */
package com.renvalor.servlet;

import com.renvalor.dao.UserOrgDAO;
import com.renvalor.entity.Org;
import com.renvalor.entity.User;

import javax.servlet.http.HttpServlet;

public class SignupServlet extends HttpServlet {

	// The user's last visited org, else the default org
	public static Org getUserOrgData(User user) {
		UserOrgDAO userOrgDAO = new UserOrgDAO();
		Org org = user.getLastVisitedOrgId() > 0 ? userOrgDAO.select(user.getLastVisitedOrgId()) : null;
		return org != null ? org : userOrgDAO.select(user.getDefaultOrgId());
	}
}
