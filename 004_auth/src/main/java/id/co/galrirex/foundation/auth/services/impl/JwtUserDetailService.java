package id.co.galrirex.foundation.auth.services.impl;

import id.co.galrirex.foundation.auth.repository.UserDetailRepository;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@Deprecated
public class JwtUserDetailService implements UserDetailsService
{
    @Autowired
    public UserDetailRepository userDetailRepository;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException
    {
        UserDetails userDetails = userDetailRepository.findByUsername(username);
        // Initializes the lazy authorities collection before the entity leaves the session; a
        // missing user gives null, which the login answers as an unknown account.
        if (userDetails != null) Hibernate.initialize(userDetails.getAuthorities());
        return userDetails;
    }
}
